/*
 * Checked exception thrown when Log.init cannot read its config or start the logging factory.
 */
package net.jalnero.smgt.lib.logging;

public class LogInitException extends Exception {
  LogInitException(String s, Throwable t) {
    super(s, t);
  }
}

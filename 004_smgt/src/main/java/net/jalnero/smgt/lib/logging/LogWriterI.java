/*
 * Line-oriented logging interface; the second form also carries a cause.
 */
package net.jalnero.smgt.lib.logging;

public interface LogWriterI {

    public void println(String message);
    public void println(String message, Throwable cause);

}

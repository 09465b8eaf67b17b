/*
 * Declares the two InProcess operations, which take no arguments and return nothing.
 */
package net.jalnero.smgt.sysman.mi;

public interface InProcessOperations  {
  void registerAll();
  void ping();
} // interface InProcessOperations

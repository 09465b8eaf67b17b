/*
 * Adds two int accessors, connectionsOpened and connectionsClosed, to the inherited management
 * operations.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsAMInterfaceMIOperations  extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
  int connectionsOpened();
  int connectionsClosed();
} // interface JpsAMInterfaceMIOperations

package net.jalnero.smgt.gateway.nic.agent.util;

/**
 * Holds a reference to a directory connection.
 */
final class ConnectionHandle{
  /**
   * Set once at construction and never reassigned.
   */
  final DirConnection connection;

  ConnectionHandle(DirConnection connection){
    this.connection = connection;
  }
}

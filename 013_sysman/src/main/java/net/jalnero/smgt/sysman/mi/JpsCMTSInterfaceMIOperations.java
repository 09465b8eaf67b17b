/*
 * Query methods a JpsCMTSInterfaceMI servant must implement; none takes arguments.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsCMTSInterfaceMIOperations extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
  int connectionsOpened();
  int connectionsClosed();
  int syncReqSsqBroadcasted();
  int timedoutSyncs();
  int syncCompleted();
  /**
   * The only 64-bit result here.
   */
  long totalSyncTime();
} // interface JpsCMTSInterfaceMIOperations

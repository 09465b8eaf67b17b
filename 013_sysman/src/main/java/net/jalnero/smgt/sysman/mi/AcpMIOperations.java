/*
 * Declares the AcpMI getters: uptime, thread and heap figures, tracking, remote update and sync
 * counters, and master. The skeleton sends each int as an IDL unsigned long, with getClassName
 * inherited.
 */
package net.jalnero.smgt.sysman.mi;

public interface AcpMIOperations
	extends ManagementInterfaceOperations
{
	/* operations  */
	int upTime();
	int numberThreads();
	int heapLimit();
	int heapUsed();
	int numberInterfaceTrackingEvents();
	int numberIgnoredTrackingEvents();
	int numberCongestionPoints();
	int numberVirtualRouters();
	int numberCongestionPointRemoteUpdateReceived();
	int numberUserRemoteUpdateReceived();
	int numberCongestionPointRemoteUpdate();
	int numberUserRemoteUpdate();
	int numberFilteredRemoteUpdate();
	int numberReadyToSync();
	int numberSyncComplete();
	int numberSyncEvents();
	int numberOutOfSync();
	int master();
}

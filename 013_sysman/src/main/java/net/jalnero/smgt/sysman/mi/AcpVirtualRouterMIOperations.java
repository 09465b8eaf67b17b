/*
 * Declares the virtual router getters: the router name as a String, plus int counts for sessions,
 * backbone services, start, stop, interim and auth events, activation grants and denials, and
 * per-event handle times.
 */
package net.jalnero.smgt.sysman.mi;

public interface AcpVirtualRouterMIOperations
	extends ManagementInterfaceOperations
{
	/* operations  */
	String virtualRouterName();
	int numberUserSession();
	int numberServiceSession();
	int numberBackboneService();
	int numberStartServiceEventsReceived();
	int numberStartUserEventsReceived();
	int numberStopServiceEventsReceived();
	int numberStopUserEventsReceived();
	int numberInterimServiceEventsReceived();
	int numberServiceAuthEventsReceived();
	int numberDenyActivation();
	int numberGrantActivation();
	int startServiceEventHandleTime();
	int stopServiceEventHandleTime();
	int startUserEventHandleTime();
	int stopUserEventHandleTime();
	int interimServiceEventHandleTime();
}

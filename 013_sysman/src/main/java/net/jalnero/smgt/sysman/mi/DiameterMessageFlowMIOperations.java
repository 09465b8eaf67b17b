/*
 * Declares the message-flow readings: a string identifier, int counters and uptime, and a long
 * total handling time.
 */
package net.jalnero.smgt.sysman.mi;

public interface DiameterMessageFlowMIOperations extends ManagementInterfaceOperations
{
	String msgFlowId ();
	int upTime ();
	int msgReceived ();
	int msgHandled ();
	int msgDropped ();
	int numMsgsInProgress ();
	long totalMsgHandleTime ();
}

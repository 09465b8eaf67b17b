/*
 * Declares the handler readings: three int message counters and a long total handling time.
 */
package net.jalnero.smgt.sysman.mi;

public interface DiameterMessageHandlerMIOperations extends ManagementInterfaceOperations
{
	int msgReceived ();
	int msgHandled ();
	int msgDropped ();
	long totalMsgHandleTime ();
}

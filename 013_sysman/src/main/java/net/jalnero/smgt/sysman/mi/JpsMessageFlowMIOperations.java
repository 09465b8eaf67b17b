/*
 * Declares getter-only message-flow values on top of the shared management operations: an id
 * string, uptime, message counts and a 64-bit total handling time.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsMessageFlowMIOperations 
	extends ManagementInterfaceOperations
{

	//
	// attributes 
	//

	java.lang.String msgFlowId();

	int upTime();

	int msgReceived();

	int msgHandled();

	int msgDropped();

	int numMsgsInProgress();

	long totalMsgHandleTime();
}

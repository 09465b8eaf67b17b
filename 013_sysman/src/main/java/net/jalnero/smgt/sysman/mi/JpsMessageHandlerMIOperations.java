package net.jalnero.smgt.sysman.mi;

/**
 * Read-only attributes. The ints go out as IDL unsigned long and the total as long long.
 */
public interface JpsMessageHandlerMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {

	/**         * attributes    */
	int msgReceived();  // read attribute
	int msgHandled();  // read attribute
	int msgDropped();  // read attribute
	long totalMsgHandleTime();  // read attribute
	/**         * operations  - none     */
}  // end interface JpsMessageHandlerMIOperations

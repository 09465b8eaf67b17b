/*
 * Per-component read accessors added to the base management operations.
 */
package net.jalnero.smgt.sysman.mi;

public interface CompMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {

	int slot();
	String name();
	int operStatus();
	int adminStatus();
	String version();	
}

/*
 * Six int getters for DataManagerMI, added to getClassName from ManagementInterfaceOperations;
 * DataManagerMIPOA dispatches requests to them.
 */
package net.jalnero.smgt.sysman.mi;

/**
 * Interface definition: DataManagerMI.
 */

public interface DataManagerMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
	/* operations  */
	int numberServiceProfilesWritten();
	int numberServicesRead();
	int numberServiceProfilesRead();
	int numberUsersRead();
	int numberUsersWritten();
	int numberServicesWritten();
} // interface DataManagerMIOperations

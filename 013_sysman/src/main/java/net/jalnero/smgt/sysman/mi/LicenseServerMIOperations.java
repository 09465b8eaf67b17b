/*
 * Declares seven int getters for LicenseServerMI, added to the inherited
 * ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface LicenseServerMIOperations
	extends ManagementInterfaceOperations
{
    int upTime();
    int id();
    int type();
    int usedLicenses();
    int availableLicenses();
    int requests();
    int rejectedRequests();
} // interface LicenseServerMIOperations

/*
 * Declares nine getters for LicenseClientMI; each returns int except server, which returns a
 * String.
 */
package net.jalnero.smgt.sysman.mi;

// Client interface
public interface LicenseClientMIOperations
	extends ManagementInterfaceOperations
{
    int id();
    int type();
    String server();
    int status();
    int requests();
    int requestsDenied();
    int licenses();
    int lastRequestTime();
    int leaseExpireTime();
} // interface LicenseClientMIOperations

/*
 * Declares the seventeen accessors SspMI adds to the common management operations. All but
 * radiusClientIdentifier return int, and the skeleton sends each of those as an IDL unsigned long.
 */
package net.jalnero.smgt.sysman.mi;

public interface SspMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
	public int upTime();
	public int numberThreads();
	public int heapLimit();
	public int heapUsed();
	public int numberUserLicenses();
	public int licenseExpiryTime();
	public int numberLogins();
	public int numberLogouts();
	public int numberUserSessions();
	public int numberServiceSessions();
	public int numberServiceActivations();
	public int numberServiceDeactivations();
	public int numberServiceSessionTimeout();
	public int numberServiceIdleTimeout();
	public int radiusAuthClientInvalidServerAddresses();
	public int radiusAccClientInvalidServerAddresses();
	public String radiusClientIdentifier();
}

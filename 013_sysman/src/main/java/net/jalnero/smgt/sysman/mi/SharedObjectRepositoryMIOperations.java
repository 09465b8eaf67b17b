/*
 * Declares the two int accessors that the repository adds to the common management operations.
 */
package net.jalnero.smgt.sysman.mi;

public interface SharedObjectRepositoryMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
	public int upTime();
	public int numberLoadedPGs();
}

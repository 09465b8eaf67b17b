/*
 * Declares the four int readings a DiameterMI object reports, on top of
 * ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface DiameterMIOperations extends ManagementInterfaceOperations
{
	int upTime ();
	int numberThreads ();
	int heapLimit ();
	int heapUsed ();
}

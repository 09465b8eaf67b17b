/*
 * Declares getter-only uptime, thread-count and heap values on top of the shared management
 * operations.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsMIOperations 
	extends ManagementInterfaceOperations
{

	//
	// attributes 
	//

	int upTime();

	int numberThreads();

	int heapLimit();

	int heapUsed();
}

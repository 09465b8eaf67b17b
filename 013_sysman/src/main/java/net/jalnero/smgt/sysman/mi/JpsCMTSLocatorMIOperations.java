/*
 * Declares three getter-only lookup counters on top of the shared management operations.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsCMTSLocatorMIOperations 
	extends ManagementInterfaceOperations
{

	//
	// attributes 
	//

	int numLookups();

	int numNoMatchLookups();

	int numLookupErrors();
}

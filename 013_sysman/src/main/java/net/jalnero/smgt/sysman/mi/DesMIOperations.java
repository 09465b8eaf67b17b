/*
 * Eleven getters, two returning String and nine int, added to getClassName from
 * ManagementInterfaceOperations; DesMIPOA and DesMIPOATie route requests to them.
 */
package net.jalnero.smgt.sysman.mi;

/**
 * Interface definition: DesMI.
 */

public interface DesMIOperations
	extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations
{
	/* operations  */
	java.lang.String connectionId();
	java.lang.String dirHost();
	int dirPort();
	int dirType();
	int lastDirConnFailureTime();
	int lastPrimaryRestoreTime();
	int avgReadTime();
	int avgWriteTime();
	int nReads();
	int nWrites();
	int nEvents();
} // interface DesMIOperations

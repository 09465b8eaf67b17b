package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "NetConfSession".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public interface NetConfSessionOperations
{
	/* constants */
	/* operations  */
	java.lang.String executeCmd(java.lang.String command, boolean xmlFormat) throws net.jalnero.smgt.applmngt.OperationError;
}

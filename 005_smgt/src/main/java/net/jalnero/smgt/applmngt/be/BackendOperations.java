package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "Backend".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public interface BackendOperations
{
	/* constants */
	/* operations  */
	net.jalnero.smgt.applmngt.be.NetConfSession createNetConfSession(net.jalnero.smgt.applmngt.fe.FrontendPing frontend, java.lang.String userName, int pid, org.omg.CORBA.StringHolder helloCapabilities) throws net.jalnero.smgt.applmngt.OperationError;
}

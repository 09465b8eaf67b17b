package net.jalnero.smgt.applmngt.fe;

/**
 * Generated from IDL interface "FrontendPing".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public interface FrontendPing
	extends FrontendPingOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}

package net.jalnero.smgt.applmngt.fe;

/**
 * Generated from IDL interface "Frontend".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public interface Frontend
	extends FrontendOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.applmngt.fe.FrontendPing
{
}

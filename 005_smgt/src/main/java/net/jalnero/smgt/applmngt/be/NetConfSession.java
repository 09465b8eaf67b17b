package net.jalnero.smgt.applmngt.be;

/**
 * Generated from IDL interface "NetConfSession".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public interface NetConfSession
	extends NetConfSessionOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}

package net.jalnero.smgt.applmngt.be;

/**
 * Generated from IDL interface "Backend".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public interface Backend
	extends BackendOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}

package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL interface "DiameterClient".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public interface DiameterClient
	extends DiameterClientOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
}

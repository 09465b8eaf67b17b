package net.jalnero.smgt.sysman.mi;

/*
 * MI interface definition for monitoring usage.
 *
 */
public interface JpsAMCopsMI extends net.jalnero.smgt.sysman.mi.JpsAMCopsMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
} // interface JpsAMCopsMI

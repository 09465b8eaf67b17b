/*
 * Typed CORBA reference combining the JpsAMInterfaceMI operations with those of
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsAMInterfaceMI extends net.jalnero.smgt.sysman.mi.JpsAMInterfaceMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
} // interface JpsAMInterfaceMI

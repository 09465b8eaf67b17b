/*
 * CORBA object reference type combining the DesMI operations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface DesMI extends DesMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
} // interface DesMI

/*
 * CORBA object reference type combining the DataManagerMI operations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface DataManagerMI extends DataManagerMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
} // interface DataManagerMI

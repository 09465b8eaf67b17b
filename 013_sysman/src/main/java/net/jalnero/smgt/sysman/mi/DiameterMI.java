/*
 * CORBA object reference type combining the DiameterMI operations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface DiameterMI extends DiameterMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
} // interface DiameterMI

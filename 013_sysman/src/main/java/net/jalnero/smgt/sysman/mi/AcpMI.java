/*
 * Object reference type that joins the AcpMI operations with CORBA object and ManagementInterface
 * behaviour.
 */
package net.jalnero.smgt.sysman.mi;

public interface AcpMI
	extends AcpMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, ManagementInterface
{
}

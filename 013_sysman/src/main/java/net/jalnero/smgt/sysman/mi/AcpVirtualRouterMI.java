/*
 * Object reference type combining the AcpVirtualRouterMI operations with CORBA object and
 * ManagementInterface behaviour.
 */
package net.jalnero.smgt.sysman.mi;

public interface AcpVirtualRouterMI
	extends AcpVirtualRouterMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, ManagementInterface
{
}

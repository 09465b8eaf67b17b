/*
 * A CORBA reference type offering the DiameterMessageFlowMIOperations methods along with
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface DiameterMessageFlowMI extends DiameterMessageFlowMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, ManagementInterface
{
}

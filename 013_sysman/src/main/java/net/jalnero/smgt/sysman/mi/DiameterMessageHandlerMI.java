/*
 * A CORBA reference type offering the DiameterMessageHandlerMIOperations methods along with
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface DiameterMessageHandlerMI extends DiameterMessageHandlerMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, ManagementInterface
{
}

/*
 * Remote reference type for a NIC agent, combining its own operations with the base
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface NicAgentMI
	extends NicAgentMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, ManagementInterface
{
}

/*
 * Reference type joining WorkflowMIOperations with the CORBA object and management interface
 * roles.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface WorkflowMI
	extends WorkflowMIOperations, org.omg.CORBA.Object, IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
}

/*
 * Reference type combining the SspMI accessors with the CORBA object and management interface
 * roles.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface SspMI
	extends SspMIOperations, org.omg.CORBA.Object, IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
}

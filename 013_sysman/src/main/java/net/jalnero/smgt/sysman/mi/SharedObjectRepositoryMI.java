/*
 * Reference type joining the repository accessors with the CORBA object and ManagementInterface
 * roles.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface SharedObjectRepositoryMI
	extends SharedObjectRepositoryMIOperations, org.omg.CORBA.Object, IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface
{
}

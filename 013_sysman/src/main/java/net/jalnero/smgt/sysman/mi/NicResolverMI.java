/*
 * Client-side reference type that joins the NicResolverMI operations with CORBA object behaviour.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface NicResolverMI
	extends NicResolverMIOperations, org.omg.CORBA.Object, IDLEntity, ManagementInterface
{
}

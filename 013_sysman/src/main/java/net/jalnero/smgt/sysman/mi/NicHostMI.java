/*
 * Client-side reference type that joins the NicHostMI operations with CORBA object behaviour.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.IDLEntity;

public interface NicHostMI
	extends NicHostMIOperations, org.omg.CORBA.Object, IDLEntity, ManagementInterface
{
}

/*
 * Typed remote reference joining CompMIOperations with CORBA and ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface CompMI
	extends CompMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface {
}

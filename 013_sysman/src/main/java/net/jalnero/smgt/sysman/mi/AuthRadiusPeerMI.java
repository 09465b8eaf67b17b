/*
 * Typed remote reference joining AuthRadiusPeerMIOperations with the CORBA and ManagementInterface
 * contracts.
 */
package net.jalnero.smgt.sysman.mi;

public interface AuthRadiusPeerMI
	extends AuthRadiusPeerMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, net.jalnero.smgt.sysman.mi.ManagementInterface {
}

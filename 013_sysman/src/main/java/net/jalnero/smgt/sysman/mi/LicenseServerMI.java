/*
 * Joins LicenseServerMIOperations with CORBA object reference types and the ManagementInterface
 * base.
 */
package net.jalnero.smgt.sysman.mi;

public interface LicenseServerMI
	extends net.jalnero.smgt.sysman.mi.LicenseServerMIOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity,
		ManagementInterface
{
} // interface LicenseServerMI

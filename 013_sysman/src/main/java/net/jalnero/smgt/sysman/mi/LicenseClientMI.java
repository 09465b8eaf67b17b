/*
 * Joins LicenseClientMIOperations with CORBA object reference types and the ManagementInterface
 * base.
 */
package net.jalnero.smgt.sysman.mi;

public interface LicenseClientMI
	extends net.jalnero.smgt.sysman.mi.LicenseClientMIOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity,
		ManagementInterface
{
} // interface LicenseClientMI

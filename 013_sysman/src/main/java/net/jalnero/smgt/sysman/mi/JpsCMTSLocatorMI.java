/*
 * Client-side reference type that joins the locator counter operations with CORBA object identity
 * and ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsCMTSLocatorMI
	extends JpsCMTSLocatorMIOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity,
		ManagementInterface
{ }

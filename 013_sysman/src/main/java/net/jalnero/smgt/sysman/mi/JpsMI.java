/*
 * Client-side reference type that joins the uptime, thread and heap getters with CORBA object
 * identity and ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsMI
	extends JpsMIOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity,
		ManagementInterface
{ }

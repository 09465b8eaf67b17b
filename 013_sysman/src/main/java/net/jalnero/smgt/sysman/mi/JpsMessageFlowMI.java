/*
 * Client-side reference type that joins the message-flow getters with CORBA object identity and
 * ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface JpsMessageFlowMI
	extends JpsMessageFlowMIOperations,
		org.omg.CORBA.Object,
		org.omg.CORBA.portable.IDLEntity,
		ManagementInterface
{ }

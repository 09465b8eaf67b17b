/*
 * CORBA object reference type joining the redirector operations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface RedirectorMI extends net.jalnero.smgt.sysman.mi.RedirectorMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity,
  net.jalnero.smgt.sysman.mi.ManagementInterface {
}

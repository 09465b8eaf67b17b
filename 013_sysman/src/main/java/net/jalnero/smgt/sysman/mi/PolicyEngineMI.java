/*
 * CORBA object reference type joining the policy engine operations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface PolicyEngineMI extends net.jalnero.smgt.sysman.mi.PolicyEngineMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity,
  net.jalnero.smgt.sysman.mi.ManagementInterface {
}

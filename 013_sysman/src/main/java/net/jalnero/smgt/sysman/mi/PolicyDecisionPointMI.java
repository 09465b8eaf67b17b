/*
 * CORBA object reference type joining the decision point operations with ManagementInterface.
 */
package net.jalnero.smgt.sysman.mi;

public interface PolicyDecisionPointMI extends net.jalnero.smgt.sysman.mi.PolicyDecisionPointMIOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity,
  net.jalnero.smgt.sysman.mi.ManagementInterface {
}

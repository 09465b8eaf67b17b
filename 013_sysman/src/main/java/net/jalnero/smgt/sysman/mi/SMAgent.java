/*
 * The remote agent reference type, combining SMAgentOperations with the CORBA object contract.
 */
package net.jalnero.smgt.sysman.mi;

public interface SMAgent
        extends SMAgentOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity {
} // interface SMAgent

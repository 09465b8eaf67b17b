/*
 * Typed CORBA reference offering the InProcess operations registerAll and ping.
 */
package net.jalnero.smgt.sysman.mi;

public interface InProcess extends net.jalnero.smgt.sysman.mi.InProcessOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity 
{
} // interface InProcess

/*
 * Combines the pull handler operations with a CORBA object reference type.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public interface NicPullHandler extends NicPullHandlerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface NicPullHandler

package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Remote interface type that joins the NicAccessOperations methods with CORBA object behaviour.
 */
public interface NicAccess extends NicAccessOperations , org.omg.CORBA.Object, IDLEntity 
{
} // interface NicAccess

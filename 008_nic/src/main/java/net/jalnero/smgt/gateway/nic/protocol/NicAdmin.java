package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Remote interface type that joins the NicAdminOperations methods with CORBA object behaviour.
 */
public interface NicAdmin extends NicAdminOperations ,org.omg.CORBA.Object, IDLEntity
{
} // interface NicAdmin

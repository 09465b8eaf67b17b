package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Remote reference type of a NIC feature.
 */
public interface NicFeature extends NicFeatureOperations, org.omg.CORBA.Object, IDLEntity
{
} // interface NicFeature

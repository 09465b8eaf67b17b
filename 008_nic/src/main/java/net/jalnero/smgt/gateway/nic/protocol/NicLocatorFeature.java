package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.portable.IDLEntity;

/**
 * Remote reference type of a NIC locator feature.
 */
public interface NicLocatorFeature extends NicLocatorFeatureOperations, NicFeature, org.omg.CORBA.Object, IDLEntity
{
} // interface NicLocatorFeature

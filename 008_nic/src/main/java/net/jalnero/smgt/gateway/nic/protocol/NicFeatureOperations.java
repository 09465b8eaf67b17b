package net.jalnero.smgt.gateway.nic.protocol;

/**
 * Operations of the remote NicFeature interface.
 */
public interface NicFeatureOperations
{
  String getFeatureType ();
} // interface NicFeatureOperations

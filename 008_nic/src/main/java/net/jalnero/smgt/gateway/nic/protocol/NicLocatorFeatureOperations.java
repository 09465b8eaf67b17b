package net.jalnero.smgt.gateway.nic.protocol;

/**
 * Operations of the remote NicLocatorFeature interface; getFeatureType comes from NicFeature.
 */
public interface NicLocatorFeatureOperations extends NicFeatureOperations
{
  NicLocatorValue[] lookup (NicLocatorKey key) throws NICException;

  NicLocatorValue lookupSingle (NicLocatorKey key) throws NICException;

  Attr[] getLocatorInfo ();

  NicLocatorResult[] lookupBulk (NicLocatorKey[] keys) throws NICException;
} // interface NicLocatorFeatureOperations

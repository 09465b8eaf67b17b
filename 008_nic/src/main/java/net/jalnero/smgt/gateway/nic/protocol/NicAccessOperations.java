package net.jalnero.smgt.gateway.nic.protocol;

/**
 * Operations shared by the client stub and the servant base. Each name here must appear exactly,
 * case included, in the dispatch table of NicAccessPOA.
 */
public interface NicAccessOperations
{

  /**
   *
   * Returns a specific feature associated with this NiC
   *

   * @param featureType of the requested feature
   *

   * @param featureName of the requested feature
   *

   * @returns the requested feature
   *
   */
  NicFeature getFeature (String featureType, String featureName) throws FeatureNotFound;

  /**
   *
   * Returns a specific feature associated with this NiC

   * @param featureName of the requested feature
   *

   * @returns the requested feature
   *
   */

  NicLocatorFeature getLocatorFeature (String featureName) throws FeatureNotFound;


  /**
   *
   * Return the feature names supported by this nic, filtered by the desired type.
   * 
   * To get all feature names associated with this NIC use "ALL" as the desired type
   * 
   * @param desiredType of the feature names to return
   * 
   * @return An array of feature names for this NicAccess
   *
   */
  String [] getFeatureNames (String desiredType);

} // interface NicAccessOperations

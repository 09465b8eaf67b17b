package net.jalnero.smgt.gateway.nic.protocol;

import java.util.Set;

import net.jalnero.smgt.gateway.nic.NicConstants;
import net.jalnero.smgt.gateway.nic.access.Access;
import net.jalnero.smgt.lib.logging.LogWriter;

import org.omg.CORBA.ORB;

/**
 * NicAccess servant used to access the features and nic locators
 * of a nic.
 */
public class NicAccessServant
  extends NicAccessPOA
  implements NicConstants
{
  private static LogWriter error = net.jalnero.smgt.lib.logging.LogWriter.getLogWriter
    ("NicAccessServant", (byte) 0x32);
  
  private ORB theOrb;
  private Access access;
  
  public NicFeature getFeature (String featureType, String featureName)
    throws FeatureNotFound
  {
    // Only "NicLocator" features exist. Any other type, including null, is rejected before the
    // name is looked up.
    if (!"NicLocator".equals (featureType))
      throw new FeatureNotFound ("Unaible to locate Nic Feature " + featureName + " due to wrong feature type.");
    
    return getLocatorFeature (featureName);
  }
  
  /**
   *
   * Returns a specific NicLocatorFeature associated with this NiC.
   * First we check to see if a feature has already been assigned to 
   * the ProtocolFactory.  If so we use that one, otherwise we acquire
   * it from the Nic layer add it to the factory and return it.
   * 
   *

   * @param featureName of the requested NicLocatorFeature
   *

   * @returns the requested NicLocatorFeature
   *
   */
  
  public NicLocatorFeature getLocatorFeature (String featureName)
    throws FeatureNotFound
  {
    // The factory is asked first so that callers share one feature servant per name. null means
    // none is registered yet.
    NicLocatorFeature curNicFeature = ProtocolFactory.getInstance().acquireLocatorFeature (featureName);
    
    if (curNicFeature == null)
      {
       try
	 {
	   // Get it from the nic layer, create a CORBA servant for it, and assign it to 
	   // the protocol factory so it will be available to others.
	   
	   net.jalnero.smgt.gateway.nic.access.NicLocatorFeature feature = access.createLocatorFeature (featureName);
	   NicLocatorFeatureServant featureServant = new NicLocatorFeatureServant (feature, theOrb);
	   // The value returned by the factory is what gets handed back, which is not necessarily
	   // featureServant.
	   curNicFeature = ProtocolFactory.getInstance().assignLocatorFeature (featureName, featureServant);
	 }
       catch (Exception e)
	 { 
	   // Any failure is logged and turned into FeatureNotFound carrying the cause's text, so
	   // callers only see the declared user exception.
	   error.println ("Error retrieving configuration for nic " + e);
	   throw new FeatureNotFound ("Failed to locate Nic Feature " + featureName + " due to: " + e); 
	 }

      }
    
    return curNicFeature;
  }
  
  /**
   *
   * Return the names of the features supported by this nic for the
   * "NicLocator" or "ALL" type.
   * 
   * @return An array of feature names
   *
   */
  public  String [] getFeatureNames (String desiredType)
  {
    // Any other type, including null, yields an empty array rather than an error.
    if (("NicLocator".equals (desiredType)) ||
	("ALL".equals (desiredType)))
    {
      Set featureNames = access.getFeatureNames (desiredType);
      // A null set from the access layer also gives an empty array, so this method never returns
      // null.
      if (featureNames != null)
      {
          String [] names = new String [featureNames.size()];
          featureNames.toArray(names);
          return names;
      }
    }
    return new String [0];
  }
    
  /**
   *
   * Simple constructor just saves the orb and the access for later use.
   *
   * @param acc bridge to the other nic layers if needed.
   */
  public NicAccessServant(ORB orb, Access acc)
  {
    theOrb = orb;
    access = acc;
  }
}

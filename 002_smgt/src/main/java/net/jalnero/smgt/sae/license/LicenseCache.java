/*
 * Caches license grants per router name, with each router's grants in a map keyed by
 * SaeLicenseType. It also keeps a running total of the granted amounts and the latest lease expiry
 * seen. put swaps out any grant of the same type value, subtracting the old amount before adding
 * the new one. Lookups match types by value() rather than map key equality, so two distinct type
 * objects with equal values count as one type.
 */
package net.jalnero.smgt.sae.license;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.licSvr.licsvc.SaeLicenseType;

public class LicenseCache implements Serializable
{
  private Map grantsByVr;
  private long grantCount;
  private long maxTimestamp;

  /**
   * Example: an existing grant of 10 replaced by one of 25 moves grantCount by -10 and then +25, a
   * net change of +15.
   */
  synchronized void put(String vrName,SaeLicenseType lt,ServiceSessionLicense ssl)
  {
    // Get the map for the router
    Map hash = new HashMap();
    // A router seen for the first time gets a fresh empty map, which is stored under its name at
    // the end of put.
    if (grantsByVr.containsKey(vrName))
    {
      hash = (Map)grantsByVr.get(vrName);
    }
    // Drop any existing grant of the same type before storing the new one
    Map updated = removeMatching(hash,lt);
    updated.put(lt,ssl);
    adjustGrantCount(ssl.getGrantedAmount());
    // lastUpdate is in milliseconds and leasePeriod in seconds. For example, lastUpdate 1000 with
    // leasePeriod 60 gives an expiry of 61000, and the 1000L literal makes the product a long.
    long timeOfExpiry = (ssl.lastUpdate) + (ssl.leasePeriod * 1000L);
    updateMaxTimestamp(timeOfExpiry);
    grantsByVr.put(vrName,updated);
  }
      
  /**
   * Never returns null. On a miss it returns a new license with only the router name set.
   */
  synchronized ServiceSessionLicense get(String vrName,SaeLicenseType lt)
  {
    if (grantsByVr.containsKey(vrName))
    {
      Map hash = (Map)grantsByVr.get(vrName);
      ServiceSessionLicense found = findGrant(hash,lt);
      if (found!=null) 
      {
        return found;
      }
    }
    // else
    ServiceSessionLicense notFound = new ServiceSessionLicense();
    notFound.setRouterName(vrName);
    return notFound;
  }
      
  /**
   * An unknown router is a no-op. A router whose map becomes empty stays listed in getVrNames.
   */
  synchronized void remove(String vrName,SaeLicenseType lt)
  {
    if (!grantsByVr.containsKey(vrName)) return;
    // else
    Map hash = (Map)grantsByVr.get(vrName);
    grantsByVr.put(vrName,removeMatching(hash,lt));
  }
    
  /**
   * maxTimestamp is not reset, so it still reports the latest expiry recorded before the clear.
   */
  synchronized void clear()
  {
    grantsByVr.clear();
    grantCount=0;
  }
    
  /**
   * Called when the licence server is lost: the grants held are kept as they are, each stamped
   * now, so their leases count from the start of the outage.
   */
  synchronized void freeze()
  {
    // Only the timestamps change: grantCount and maxTimestamp keep their values.
    long now = System.currentTimeMillis();
    for (Iterator vrs = grantsByVr.values().iterator(); vrs.hasNext();)
      for (Iterator grants = ((Map) vrs.next()).values().iterator(); grants.hasNext();)
        ((ServiceSessionLicense) grants.next()).lastUpdate = now;
  }

  synchronized boolean contains(String vrName,SaeLicenseType lt)
  {
    if (!grantsByVr.containsKey(vrName)) return false;
    // else
    Map hash = (Map)grantsByVr.get(vrName);
    if (findGrant(hash,lt)!=null)
    {
      return true;
    }
    // else
    return false;
  }
    
  synchronized void dump(LogWriter lw)
  {
    lw.println("Licenses in cache.");
    Set keys = grantsByVr.keySet();
      Iterator vrIterator = keys.iterator();
      while(vrIterator.hasNext()) {     
      String vrName = (String) vrIterator.next();
      Map hash = (Map)grantsByVr.get(vrName);
      // Routers with an empty grant map print nothing.
      if (!(hash.isEmpty()))
      {
        Set lics = hash.keySet();
          Iterator licIterator = lics.iterator();
          while(licIterator.hasNext()) {     
          SaeLicenseType lt = (SaeLicenseType) licIterator.next();
          ServiceSessionLicense ssl = (ServiceSessionLicense)hash.get(lt);
          String line = "vr = "+vrName+", SaeLicenseType = "+lt.value()+", grants = "+ssl.getGrantedUnits();
          lw.println(line);
        }
      }
    }
  }

  /**
   * Sum of granted amounts over all routers, kept by put and removeMatching.
   */
  long getGrantCount()
  {
    return grantCount;
  }
    
  /**
   * Only ever grows: remove and freeze never lower it, and neither does clear.
   */
  long getMaxTimestamp()
  {
    return maxTimestamp;
  }
    
  Set getVrNames()
  {
    // A copy, so later changes to the cache do not alter the returned set.
    return new HashSet(grantsByVr.keySet());
  }
    
    
  // private routines
  private final ServiceSessionLicense findGrant(Map hash,SaeLicenseType lt)
  {
    Set knownLics = hash.keySet();
      Iterator knownIterator = knownLics.iterator();
      while(knownIterator.hasNext()) {     
      SaeLicenseType known = (SaeLicenseType) knownIterator.next();
      // Integer value comparison. The first key with an equal value wins.
      if (known.value()==lt.value())
      {
        return (ServiceSessionLicense)hash.get(known);
      }
    }
    return null;
  }


    
  private final Map removeMatching(Map hash,SaeLicenseType lt)
  {
    Set knownLics = hash.keySet();
      Iterator knownIterator = knownLics.iterator();
      while(knownIterator.hasNext()) {     
      SaeLicenseType known = (SaeLicenseType) knownIterator.next();
      if (known.value()==lt.value())
      {
        ServiceSessionLicense removed = (ServiceSessionLicense)hash.get(known);
        // Removing through the iterator lets entries be dropped during the loop. The map is
        // changed in place and then returned.
        knownIterator.remove();
        if (removed!=null)
        {
          adjustGrantCount(0-removed.getGrantedAmount());
        }
      }
    }
    return hash;
  }

  private final void adjustGrantCount(int value)
  {
    grantCount+=value;
  }
    
  private final void updateMaxTimestamp(long value)
  {
    if (value > maxTimestamp) maxTimestamp=value;
  }
    
  private final void initDefaults()
  {
    grantsByVr = new HashMap();
    grantCount=0;
    maxTimestamp=0;
  }
    
  // constructor
  public LicenseCache()
  {
    initDefaults();
  }

    
}

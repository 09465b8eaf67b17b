/*
 * Limits how many DHCP clients an interface may have. authorize looks up the subscriber profile
 * for "intfName@vrName" in the LDAP user source and takes a lease limit from its substitution
 * parameters, or else uses the configured default. It then counts established sessions plus
 * pending discovers on that interface and either steers the request to a fallback pool, denies it,
 * or records a new pending entry. Pending entries live in both a per-interface map of sets and a
 * creation-ordered list, and every access to them holds the pendingList lock. init reads the
 * configuration and starts a self-rescheduling CleanupTask that purges pending entries older than
 * leaseTimeout.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.UserLDAPDataManager;
import net.jalnero.smgt.sae.portal.Ssp;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserProfile;

public class DhcpLimitLeaseAuthPlugin implements AuthPluginEventListener
{
  private static String substitutionAttrib = "parameterSubstitution";
  private static String leaseLimitPrefix = "dhcpLeaseLimit";
  LogWriter log;
  private int defaultLeaseLimit;
  private String poolName;
  private long leaseTimeout;
  private long cleanupPeriod;
  /**
   * Maps "intfName@vrName" to a Set of PendingEntry objects that are also held in pendingList, so
   * the two must be updated together under the pendingList lock.
   */
  private Map pendingByInterface;
  /**
   * Entries are appended with the current time, so the oldest come first and CleanupTask can stop
   * at the first entry that has not expired.
   */
  private LinkedList pendingList; //ordered by creation
  

  public void authorize(AuthPluginEvent authPluginEvent) {
    String intfName = authPluginEvent.getInterfaceName();
    String vrName   = authPluginEvent.getRouterName();
    // A limit of -1 means unlimited, and it stays so when no profile or parsable parameter
    // supplies another value.
    int limit = defaultLeaseLimit;
    
    // We need a virtual router and an intfName to retrieve the user profile.
    if(intfName == null || vrName == null) {
        if(log.isActive())
          log.println("No interfaceName or virtual router Name found - using default");
        limit = defaultLeaseLimit;
    }
    else
    {
      if(log.isActive())
        log.println("DHCP plugin authorize: intfName: "+intfName+" vrName: "+vrName);
      UserLDAPDataManager userDataSource = null;
      userDataSource =(UserLDAPDataManager)Main.theComponentRegistry.get(
        "UserDataSource.component");
      if (userDataSource == null) {
        throw new AssertionError("Unable to access user database");
      }
      // For interface eth0 on router vr1 this appends "??sub?(interfaceName=eth0@vr1)" to the base
      // DN, a subtree search on the combined key.
      String query = userDataSource.getBaseDN() +
        "??sub?(interfaceName=" + intfName + '@' + vrName + ')';
      UserProfile profile = null;
      try
      {
        // On lookup failure the error is only logged, profile stays null and the default limit
        // applies.
        profile = userDataSource.getUser(query);
      }
      catch(DataManagerException dme)
      {
        if(log.isActive())
          log.println("Unable to retrieve user profile for interface: "+intfName+'@'+vrName+" - "+dme);
      }
      if(profile != null)
      {
        Object params = profile.getAttrib(substitutionAttrib);
        if(params != null)
        {
          if(params instanceof String)
          {
            String tmp = (String) params;
            // A token such as "dhcpLeaseLimit=3" yields a limit of 3 via parseLeaseLimit.
            if(tmp.startsWith(leaseLimitPrefix))
              limit = parseLeaseLimit(tmp);
          }
          else if(params instanceof String[])
          {
              String tmp[] = (String[]) params;
              // Every matching token is parsed in turn, so when several are present the last one
              // sets the limit.
              for(int i = 0; i < tmp.length; i++)
              {
                if(tmp[i].startsWith(leaseLimitPrefix))
                {
                  limit = parseLeaseLimit(tmp[i]);
                  continue;
                }
              }

          }
        }
      }
    }
    if(log.isActive())
      log.println("Limit: "+limit);
    // With an unlimited (-1) limit nothing is counted and no pending entry is recorded.
    if(limit != -1) 
    {
      // countUsers takes the same lock again, which Java allows, so the count and the insert of
      // the new pending entry happen as one step and cannot interleave with another discover.
      synchronized(pendingList)
      {
        int curUsers = countUsers(intfName, vrName, authPluginEvent.getUserMacAddress());
        if(log.isActive())
          log.println("curUsers: "+curUsers);
        // Example: limit 2, one established session and one pending discover from another MAC
        // gives 2 >= 2, so this request is refused or redirected.
        if(curUsers >= limit)
        {
          if(log.isActive())
            log.println("DhcpLimitLeaseAuthPlugin -the lease limit for this interface has been exceeded - The Discover REQ will be denied");
          // With a pool configured the request is not denied but redirected to that pool, which
          // requires the event to be a DhcpAuthPluginEvent.
          if(poolName != null && poolName.length() > 0)
          {
            DhcpAuthPluginEvent dhcpevent = (DhcpAuthPluginEvent)authPluginEvent;
            dhcpevent.setPoolName(poolName);
          }
          else
            authPluginEvent.denyAuthorization("Interface has exceeded its lease limit");
        }
        else
        {
                
          if(log.isActive())
            log.println("Adding pending for address: "+authPluginEvent.getUserMacAddress()+"on interface: "+intfName+'@'+vrName);
          PendingEntry pending =
            new PendingEntry(intfName,vrName,authPluginEvent.getUserMacAddress(),System.currentTimeMillis());
          Set pendingSet =
            (Set)pendingByInterface.get(intfName+'@'+vrName);
          if(pendingSet == null)
          {
            pendingSet = new HashSet();
            pendingByInterface.put(intfName+'@'+vrName,pendingSet);
          }
          // PendingEntry equality is by MAC only, so a set never holds two entries for one MAC on
          // the same interface.
          pendingSet.add(pending);
          pendingList.add(pending);
        }
      }
    }
        
  }

  /**
   * Returns the established sessions on the interface plus the pending entries that remain after
   * pruning those now established, timed out or from the requesting MAC. A null interface or
   * router yields 0.
   */
  private final int countUsers(String intfName, String vrName, String macAddress)
  {
    if(intfName == null  || vrName == null)
    {
      // This value really shouldn't happen, but the check is paranoid to make sure
      // If it does equal a null then just allow the discover Request to be authorized
      return 0;
    }

    // The session list is read before taking the pending lock and is only iterated afterwards.
    List userSessions = Ssp.getUserSessionsByIntfName(intfName, vrName);

    int curUsers = userSessions.size();
    if(log.isActive())
      log.println("Number of established users: "+curUsers);

    String intf = intfName+'@'+vrName; //all unique identifiers in this plugin
    // will be in the form <intfName>@<virtualRouterName>

    List  removalList = new ArrayList();  //keep track of pending users that
    // need to be removed
    int pendingUsers =0;
    int totalUsers = 0;
    synchronized(pendingList)
    {
      Set pendingForIntf =
        (Set) pendingByInterface.get(intf);

      if(pendingForIntf != null)
      {
        Iterator itr = pendingForIntf.iterator();
        while(itr.hasNext())
        {
          boolean removePending = false;
          PendingEntry pendUser = (PendingEntry)itr.next();
          // step 1 is to go through the established sessions to see if this
          // pending users is one of them.
          //--------------------------
          Iterator establishedItr = userSessions.iterator();
          while(establishedItr.hasNext())
          {
            UserSession us = (UserSession)establishedItr.next();
            String uccMacAddress = us.getUcc().getMacAddress();
            // A pending client that now has a session would otherwise be counted twice, once in
            // curUsers and once here.
            if(pendUser.macAddress.equals(uccMacAddress))
            {
              removePending = true;
              if(log.isActive())
                log.println("Removed pending for address: "+pendUser.macAddress+" on interface: "+intf+
                  " user session has been established");
            }
          }
          //--------------------------
          // step 2 check to see if this pending entry has timedout
          if(!removePending &&
            ((System.currentTimeMillis() - pendUser.pendingSince) >
            leaseTimeout))
          {
            removePending = true;
            if(log.isActive())
              log.println("Removed pending for address: "+pendUser.macAddress+" on interface: "+intf+
                " timedout");
            
          }
          // step 3 check to see if this pending entry is equal to the MACaddress
          // being authorized.  We want to allow a different MacAddress authorize 
          // more then the current number of users
          if(!removePending &&
            (pendUser.macAddress.equals(macAddress)))
          {
            // authorize then re-adds a fresh entry for this MAC with a new timestamp, so repeated
            // discovers refresh rather than accumulate.
            removePending = true;
            if(log.isActive())
              log.println("Removed pending for address: "+pendUser.macAddress+" on interface: "+intf+
                " received second Discover for same address");
          }
          if(removePending)
            removalList.add(pendUser);
        }

        // remove any unused entries from the pending list
        // this is done outside of the above itr loop to avoid
        // ConcurrentModifications
        if(!removalList.isEmpty())
        {
          pendingForIntf.removeAll(removalList);
          pendingList.removeAll(removalList);
        }

        pendingUsers = pendingForIntf.size();
        if(log.isActive())
          log.println("Number of pending users: "+pendingUsers);
      }
      
      // Example: 3 sessions and 1 surviving pending entry give 4. With no set for the interface,
      // pendingUsers stays 0.
      totalUsers = curUsers + pendingUsers;
    }


    return totalUsers;

  }
    
  /**
   * Parses the text after the first '=', so "dhcpLeaseLimit = 5" gives 5. With no '=', indexOf
   * returns -1 and the whole token is parsed, which fails, so -1 (unlimited) is returned.
   */
  private final int parseLeaseLimit(String leaseLimitTok)
  {
    int leaseLimit = -1;
    String substr = leaseLimitTok.substring(leaseLimitTok.indexOf("=")+1);
    substr = substr.trim();
    try
    {
      leaseLimit = Integer.parseInt(substr);
    }
    catch(NumberFormatException nfe)
    {
      if(log.isActive())
        log.println("Invalid parameter: "+leaseLimitTok);
    }
    return leaseLimit;
  }


  public void shutdown() 
  {
  }

  public PluginEventListener init(String pluginName,
    Properties config)
  {  
    String pluginId = "Plugin."+pluginName;
    String tmp = null;

    // The "-1" default means the property read never returns null. A parse failure keeps the -1
    // set by initDefaults.
    tmp = config.getProperty(pluginId+".default_lease_limit","-1");
    if(tmp != null)
    {
      try
      {
        defaultLeaseLimit = Integer.parseInt(tmp);
      }
      catch(NumberFormatException nfe)
      {
        if(log.isActive())
          log.println("Property was not properly configured:  "+
            "Plugin.DhcpLimitLeaseAuthPluginListener.default_lease_limit"+
            "The default will be to allow all DHCP discover requests");
      }
    }
    log.println("init dhcplimitlease plugin - default lease limit: "+defaultLeaseLimit);

    // When absent, poolName stays "" from initDefaults, and authorize treats an empty name as
    // "deny".
    tmp = config.getProperty(pluginId+".poolName");
    if(tmp != null)
      poolName = tmp.trim();
    if(log.isActive())
      log.println("dhcplimitleaseplugin - invalid pool name: "+poolName);

    tmp = config.getProperty(pluginId+".leaseTimeout");
    if(tmp != null)
    {
      try
      {
        // Milliseconds, since it is compared against differences of currentTimeMillis. A parse
        // failure keeps the 60000 default.
        leaseTimeout = Integer.parseInt(tmp);
      }
      catch(NumberFormatException nfe)
      {
        if(log.isActive())
          log.println("Property was not properly configured:  "+
            "Plugin.DhcpLimitLeaseAuthPluginListener.leaseTimeout"+
            "The default will be 1 minute");
      }
    }
    if(log.isActive())
      log.println("dhcplimitleaseplugin - lease timeout: "+leaseTimeout);


    tmp = config.getProperty(pluginId+".cleanupTime");
    if(tmp != null)
    {
      try
      {
        // Delay in milliseconds before each cleanup run. A parse failure keeps the one-hour
        // default.
        cleanupPeriod = Integer.parseInt(tmp);
      }
      catch(NumberFormatException nfe)
      {
        if(log.isActive())
          log.println("Property was not properly configured:  "+
            "Plugin.DhcpLimitLeaseAuthPluginListener.cleanupTime"+
            "The default will be 1 hour");
      }
    }
    if(log.isActive())
      log.println("dhcplimitleaseplugin - cleanup time: "+cleanupPeriod);

    // now schedule the timer to perform cleanup tasks
    Main.getSystemTimer().schedule(new CleanupTask(),cleanupPeriod);
    
    return this;
  }
    
  /**
   * Called from the constructor so the fields have usable values before init overrides them from
   * configuration.
   */
  private final void initDefaults()
  {
    log = LogWriter.getLogWriter("DhcpLimitLeaseAuthPluginListener",
      (byte) 10);
    defaultLeaseLimit = -1;
    poolName = "";
    leaseTimeout = 60000; //60 second default
    cleanupPeriod = 60*60*1000; //1 hour default

    pendingByInterface = new HashMap();
    pendingList = new LinkedList();

  }

  public DhcpLimitLeaseAuthPlugin()
  {
    initDefaults();

  }


  /**
   * Equality and hash use only the MAC address, so interfaceKey and pendingSince play no part in
   * set membership or removeAll matching.
   */
  private class PendingEntry
  {
    String interfaceKey;
    String macAddress;
    long   pendingSince;
    public boolean equals(Object other)
    {
      if(other instanceof PendingEntry)
      {
        return (((PendingEntry)other).macAddress).equals(this.macAddress);
      }
      return false;
    }
    public int hashCode()
    {
      return macAddress.hashCode();
    }

    private final void initFields()
    {
      macAddress = "";
      interfaceKey = "";
      pendingSince = 0;
    }

    PendingEntry(String intfName, String vrName, String macAddress,
      long pendingSince)
    {
      initFields();
      this.interfaceKey = intfName+'@'+vrName;
      this.macAddress = macAddress;
      this.pendingSince = pendingSince;
    }
  }

  /**
   * A fresh instance is scheduled each time, because a java.util TimerTask cannot be scheduled
   * again once it has been scheduled.
   */
  private class CleanupTask extends TimerTask implements Runnable
  {
    public void run()
    {
      synchronized(pendingList)
      {
        Iterator itr = pendingList.iterator();
        while(itr.hasNext())
        {
          PendingEntry pEntry = (PendingEntry)itr.next();
          // Because pendingList is in creation order, the first entry younger than leaseTimeout
          // ends the scan, as all later ones are younger still.
          if((System.currentTimeMillis() - pEntry.pendingSince) > leaseTimeout)
          {
            if(log.isActive())
              log.println("Cleaning up pending map  for address: "+pEntry.macAddress+
                " on interface: "+pEntry.interfaceKey);
            
            itr.remove();
            
            Set pendingSet = (Set)pendingByInterface.get(pEntry.interfaceKey);
            pendingSet.remove(pEntry);
            // Drops empty sets so the map does not keep keys for idle interfaces. authorize
            // creates a new set when the interface is next seen.
            if(pendingSet.isEmpty())
              pendingByInterface.remove(pEntry.interfaceKey);
          }
          else
            break;
        }
      }
      // now schedule the timer to perform cleanup tasks
      Main.getSystemTimer().schedule(new CleanupTask(),cleanupPeriod);
      
    }
  }
}

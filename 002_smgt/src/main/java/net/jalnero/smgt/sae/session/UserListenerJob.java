/*
 * Handles a user-profile event for one LDAP DN on a listener executor. The constructor stores the
 * event data and submits the job at once, and executeJob branches on state. For a removed profile
 * (state 1), each user session gathered under the DN that UserManager still finds is logged out
 * with code 6. For a changed profile (state 2), the job can refresh session timeouts, queues
 * logouts for services whose stored permanent or available flag is now withdrawn, and queues
 * restarts for sessions that need one. It then starts default sessions for services that have
 * become permanent and available. Each request set goes through an ActivationBarrier and is
 * awaited.
 */
package net.jalnero.smgt.sae.session;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.directory.DirContext;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.service.VrLdapListener;
import net.jalnero.smgt.sae.user.UserManager;

public class UserListenerJob
    extends AbstractJob
{
  private static LogWriter log = 
        LogWriter.getLogWriter("UserListenerJob", (byte) 10);
  private static LogWriter errorLog = 
        LogWriter.getLogWriter("UserListenerJob", (byte) 50);

  /**
   * 1 means profile removed and 2 means profile changed; any other value makes executeJob do
   * nothing.
   */
  private int state;

  private DirContext ldapContext;
  private boolean reactivateOnChange;
  private boolean allServices;

  /**
   * Location names used to filter services. When it is null, shouldLogoutSession returns false and
   * reactivateUnboundSessions returns at once. Without allServices, the per-session loop is also
   * skipped.
   */
  private Set serviceNames;

  /**
   * Nested maps: location, then service name, then UserSession, then a map from "permanent" and
   * "available" to Boolean. These stored flags are compared with the service's current fields.
   */
  private Map serviceSessionsByName;

  private String dn;

  /**
   * Only the values are read: each one is a Set of UserSession objects to process.
   */
  private Map sessionsByDn;

  public void executeJob()
  {
    if ( this.state == 1 )
    {
      if ( log.isActive() )
      {
        log.println(
            new StringBuffer("Processing 'user profile removed' at dn: ")
                .append(this.dn)
                .append('.')
                .toString());
      }
      processRemovedUsers();
    }
    else if ( this.state == 2 )
    {
      if ( log.isActive() )
      {
        log.println(
            new StringBuffer("Processing 'user profile changed' at dn: ")
                .append(this.dn)
                .toString());
      }
      processChangedUsers();
    }
  }

  public String toString()
  {
    return new StringBuffer("UserListenerJob[User profile at dn: ")
        .append(this.dn)
        .append("].")
        .toString();
  }

  private final void processRemovedUsers()
  {
    for (Iterator iterIter = this.sessionsByDn.entrySet().iterator();
         iterIter.hasNext(); )
    {
      Set entrySet = (Set)((Map.Entry)iterIter.next()).getValue();
      for (Iterator iter = entrySet.iterator(); iter.hasNext(); )
      {
        UserSession entry = (UserSession)iter.next();
        entry.getPAP();
        // Each session is looked up again by its PAP, and a null result means there is no current
        // session, so it is skipped.
        UserSession us = UserManager.getInstance().getByPAP(entry.getPAP(), true);
        if (us == null)
        {
          continue;
        }

        if ( log.isActive() )
        {
          log.println(
              new StringBuffer("Received User Object Removed event msg for dn: ")
                  .append(this.dn)
                  .append('.')
                  .append(" The user: ")
                  .append(((String)us.getLdapState().getAttrib("cn")))
                  .append(" will be logged out.")
                  .toString());
        }

        // A null request is skipped. A false result from stopSession is only logged, and the loop
        // goes on to the next session.
        LogoutRequest logoutReq = us.createLogoutRequest(6);
        if (logoutReq == null)
        {
          continue;
        }
        if ( ! logoutReq.stopSession() )
        {
          if ( log.isActive() )
          {
            log.println(
                new StringBuffer("Failed to logout user at IP ")
                    .append(us.getUserIp())
                    .append(": ")
                    .append(logoutReq.getFailureReason())
                    .toString());
          }
        }
      }
    }
  }

  private final void processChangedUsers()
  {
    // Logout and reactivation requests are gathered first and run only after every session has
    // been examined; the logout set runs before the reactivation set.
    Set logoutActivationRequests = new HashSet();
    Set reactivationRequests = new HashSet();
    for (Iterator iterIter = this.sessionsByDn.entrySet().iterator();
         iterIter.hasNext(); )
    {
      Set entrySet = (Set)((Map.Entry)iterIter.next()).getValue();
      for (Iterator iter = entrySet.iterator(); iter.hasNext(); )
      {
        UserSession entry = (UserSession)iter.next();
        entry.getPAP();
        UserSession us = UserManager.getInstance().getByPAP(entry.getPAP(), true);
        if (us == null)
        {
          continue;
        }
        // When set, the timeout is reloaded from the user's LDAP state for every session that is
        // found, even one the checks below skip.
        if (this.reactivateOnChange)
        {
          us.setSessionTimeout(us.getLdapState().getSessionTimeout());
        }
        // Without allServices and without a location set, nothing beyond the timeout reset is done
        // for this user.
        if (!this.allServices && this.serviceNames == null)
        {
          continue;
        }

        List fullSessionNames =
            us.getAllSessionNames();
        ServiceSession ss = null;
        for (Iterator iterator = fullSessionNames.iterator(); iterator.hasNext(); )
        {
          String sessionName = (String)iterator.next();
          // Log off and possibly reactivate the service(s) assigned to user
          String baseName = ServiceManager.getBaseName(sessionName);
          String subscriptionName = ServiceManager.getSubscriptionName(sessionName);
          ServiceManager sm = ServiceManager.getLoadedServiceManager();
          // The service is looked up by the full session name, while the user's session is fetched
          // by base and subscription name; if either lookup returns null, the name is skipped.
          Service service = sm.getService(sessionName);
          if (service == null)
          {
            continue;
          }
          ss = us.getServiceSession(baseName, subscriptionName);
          if (ss == null)
          {
            continue;
          }

          // A session whose stored flag has been withdrawn is queued for logout, and the location
          // filter and restart check are skipped for it.
          if ( shouldLogoutSession(ss, us, service) )
          {
            logoutActivationRequests.add(new ServiceStartRequest(us, ss.getSubscriptionName(),
                ss.getSessionName(), 6, 1));
            continue;
          }
          // Unless allServices is set, only services that contain at least one configured location
          // reach the restart check.
          if (!this.allServices)
          {
            boolean matchFound = false;

            for (Iterator locsIter = this.serviceNames.iterator(); locsIter.hasNext(); )
            {
              String location = (String)locsIter.next();

              if ( service.containsLocation(location) )
              {
                matchFound = true;
                break;
              }
            }
            if (!matchFound)
            {
              continue;
            }
          }
          // The session is marked reactivating before the request is queued, and the request
          // carries a copy of its attributes.
          if ( ss.needRestartService() )
          {
            ss.setReactivating(true);

            ReactivationRequest activationReq = new ReactivationRequest(us,
                baseName, subscriptionName,
                6, 1,
                2, ss.getAttrClone());

            reactivationRequests.add(activationReq);
          }
        }
      }
    }
    if ( ! logoutActivationRequests.isEmpty() )
    {
      ActivationBarrier barrier = new ActivationBarrier(logoutActivationRequests);
      barrier.awaitAll();
    }
    if ( ! reactivationRequests.isEmpty() )
    {
      ActivationBarrier barrier = new ActivationBarrier(reactivationRequests);
      barrier.awaitAll();
    }
    // Runs only after both awaitAll calls return, so it sees the user sessions after the queued
    // logouts and restarts.
    reactivateUnboundSessions();
  }

  private final boolean shouldLogoutSession(ServiceSession ss, UserSession us, Service s)
  {
    // Any null argument, or a missing location set, means no logout.
    if ( ( ss == null ) || ( us == null ) || ( s == null ) || ( this.serviceNames == null ) )
    {
      return false;
    }
    String permanentString =
      (String)s.getFieldByScopes("permanent", us.getScopes());
    // A present value other than "false" (ignoring case) counts as permanent, so "yes" is
    // permanent. Available requires the value to be absent or "true", so "yes" counts as not
    // available.
    boolean servicePermanent =
      (permanentString != null)
      && ! "false".equalsIgnoreCase(permanentString);
  
    String enabledString =
      (String)s.getFieldByScopes("available", us.getScopes());
    boolean serviceEnabled =
      (enabledString == null)
      || "true".equalsIgnoreCase(enabledString);
  
    boolean permanentStored = getStoredFlag("permanent", us, s);
    boolean enabledStored = getStoredFlag("available", us, s);
    // Logout happens when a flag was stored true but the service now says otherwise. For example,
    // stored permanent true with the field "false" gives servicePermanent false, so the method
    // returns true.
    if ( ( ( permanentStored && ( ! servicePermanent ) ) ||
           ( enabledStored && ( ! serviceEnabled ) ) ) )
    {
      return true;
    }
    return false;
  }

  private final boolean getStoredFlag(String name, UserSession us, Service s)
  {
    String serviceName = s.getName();
    
    for (Iterator locIter = this.serviceNames.iterator(); locIter.hasNext(); )
    {
      String location = (String)locIter.next();
      // Walks the locations in set order and returns the flag from the first location that holds
      // an entry for this service and user. That entry must contain a Boolean under the name, or
      // unboxing throws NullPointerException.
      Map permAndPAPByScope =
          (Map)this.serviceSessionsByName.get(location);
      if (permAndPAPByScope == null)
      {
        continue;
      }
      Map permAndAvailByUser =
          (Map)permAndPAPByScope.get(serviceName);
      if ( permAndAvailByUser == null )
      {
        continue;
      }
      Map permAndAvail = (Map)permAndAvailByUser.get(us);
      if (permAndAvail != null)
      {
        return ((Boolean)permAndAvail.get(name)).booleanValue();
      }
    }
    // With no stored entry, "permanent" reads as false and any other name reads as true.
    return !"permanent".equals(name);
  }

  private final void reactivateUnboundSessions()
  {
    // No location set means no LDAP search and nothing to start.
    if ( this.serviceNames == null )
    {
      return;
    }

    Set activationRequests = new HashSet();
    for (Iterator locIter = this.serviceNames.iterator(); locIter.hasNext(); )
    {
      String location = (String)locIter.next();
      // Searches LDAP under each location for service names, passing the lock of the access
      // manager's services database.
      List serviceNames2 = VrLdapListener.searchServiceNames(this.ldapContext,
          location,
          AccessManager.getAccessManager().getServicesDB().getLock());
      for (Iterator sIter = serviceNames2.iterator(); sIter.hasNext(); )
      {
        String sName = (String)sIter.next();
        ServiceManager sm = ServiceManager.getLoadedServiceManager();
        Service s = sm.getService(sName);
        if (s == null)
        {
          continue;
        }
        List allUsers =
            UserManager.getInstance().getUsersByService(sName, true);
        for (Iterator uIter = allUsers.iterator(); uIter.hasNext(); )
        {
          UserSession entry = (UserSession)uIter.next();
          entry.getPAP();
          UserSession us = UserManager.getInstance().getByPAP(entry.getPAP(), true);
          if (us == null)
          {
            continue;
          }
          // Unlike getStoredFlag, there is no default here: a user without stored flags for this
          // location and service is skipped.
          Map permAndPAPByScope =
              (HashMap)this.serviceSessionsByName.get(location);
          if (permAndPAPByScope == null)
          {
            continue;
          }
          
          Map permAndAvailByUser =
              (HashMap)permAndPAPByScope.get(sName);
          if (permAndAvailByUser == null)
          {
            continue;
          }

          Map permAndAvail = (HashMap)permAndAvailByUser.get(us);
          if (permAndAvail == null)
          {
            continue;
          }
          boolean permanentStored = ((Boolean)permAndAvail.get("permanent")).booleanValue();

          boolean enabledStored = ((Boolean)permAndAvail.get("available")).booleanValue();

          String permanentString = (String)s.getFieldByScopes("permanent", us.getScopes());
          boolean servicePermanent = (permanentString != null) &&
              !"false".equalsIgnoreCase(permanentString);

          String enabledString =
              (String)s.getFieldByScopes("available", us.getScopes());
          boolean serviceEnabled =
              (enabledString == null) || "true".equalsIgnoreCase(enabledString);
          // Both branches require the service to be permanent and available now, so the test
          // reduces to that plus at least one stored flag being false. For example, stored
          // permanent false and available true, with the permanent field "true" and the available
          // field absent, passes.
          if ( ! ( ( ( !permanentStored ) && servicePermanent && serviceEnabled ) ||
                   ( ( !enabledStored ) && serviceEnabled && servicePermanent ) ) )
          {
            continue;
          }

          // A session named "default" is requested for each returned subscription unless one
          // already exists or a background reactivation is scheduled for it, so no second request
          // is queued for such a subscription.
          Set unboundSessions =
              us.getSubscriptionNames(sName, true, true);
          for (Iterator usIter = unboundSessions.iterator(); usIter.hasNext(); )
          {
            String subscription = (String)usIter.next();

            if ( ( ! us.isBackgroundReactivationScheduled(subscription, "default") ) &&
                ( ! us.getSessionNames(subscription).contains("default") ) )
            {
              AttributedServiceSession activationRequest =
                  new AttributedServiceSession(us, subscription, "default",
                          new ServiceSessionAttributes(), 1);

              activationRequests.add(activationRequest);
            }
          }
        }
      }
    }
    if ( ! activationRequests.isEmpty() )
    {
      ActivationBarrier barrier = new ActivationBarrier(activationRequests);
      barrier.awaitAll();
    }
  }

  private final void initState()
  {
    this.state = -1;
  }

  public UserListenerJob(String dn, Map sessionsByDn, int state, boolean reactivateOnChange,
                         boolean allServices, Set serviceNames,
                         Map serviceSessionsByName, DirContext nodeContext)
  {
    initState();

    this.dn = dn;
    this.sessionsByDn = sessionsByDn;
    this.state = state;
    this.reactivateOnChange = reactivateOnChange;
    this.allServices = allServices;
    this.serviceNames = serviceNames;
    this.serviceSessionsByName = serviceSessionsByName;
    this.ldapContext = nodeContext;
    try
    {
      // Every field is set before submission, because the executor thread may start executeJob
      // straight away.
      ListenerJobManager.getInstance().getExecutor().execute(this);
    }
    catch (InterruptedException ex)
    {
      // The failure is logged, and the interrupt flag is set again so that code further up the
      // stack still sees the interruption.
      errorLog.println(
          new StringBuffer("ListenerJob[")
              .append(this)
              .append("] interrupted: ")
              .append(ex)
              .toString());
      Thread.currentThread().interrupt();
    }
  }
}

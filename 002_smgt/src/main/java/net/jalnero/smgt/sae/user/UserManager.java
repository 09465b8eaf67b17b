package net.jalnero.smgt.sae.user;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.naming.NamingException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.schedule.TimePolicyManager;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.LicenseUtil;
import net.jalnero.smgt.sae.util.MacCache;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * The session indexes are touched only while holding this object's monitor. Where this class takes
 * a session's own monitor explicitly, it does so only after releasing its own.
 */
public class UserManager implements RouterStateListener, Component
{
  /**
   * Default on-demand user restoration timeout.
   */
  private static final long DEFAULT_ON_DEMAND_TIMEOUT = 2000;

  /**
   * Both writers use the same name. debugLog is checked with isActive before printing in
   * discardSessionsForVr, but registerPlugins prints to it unconditionally.
   */
  private static LogWriter debugLog = LogWriter.getLogWriter ("UserManager",
    (byte) 10);
  private static LogWriter errorLog = LogWriter.getLogWriter ("UserManager",
    (byte) 50);
  /**
   * Assigned only at the end of init, so getInstance returns null before init has run, and a later
   * init replaces the published instance.
   */
  private static UserManager instance;

  /**
   * Key under which init stores this manager in the component configuration map it is given.
   */
  public static final String COMPONENT = "UserManager.component";

  /**
   * Selectors for getSessionsByLookup. LOOKUP_BY_UNKNOWN has no case in its switch, so passing it
   * leaves the set null and the lookup returns null.
   */
  private static final int LOOKUP_BY_IP = 0;
  private static final int LOOKUP_BY_INTF_DN = 1;
  private static final int LOOKUP_BY_LOGIN = 2;
  private static final int LOOKUP_BY_PRIMARY_USER = 3;
  private static final int LOOKUP_BY_UNKNOWN = 4;

  public static UserManager getInstance()
  {
    return instance;
  }

  /**
   * Maps an IP address to an insertion-ordered map from router key to session. The key is the
   * VPN-qualified router name, or null for a session without a PAP. One IP can therefore hold one
   * session per router/VPN key, e.g. the same address on two VPNs of one router.
   */
  private Map sessionsByIp;
  /**
   * One session per PAP binding; addSession rejects a second. The null PAP is stored as a key too,
   * so at most one session without a PAP can be present.
   */
  private Map sessionsByPap;
  /**
   * Unique RADIUS session id to session; addSession rejects a duplicate id.
   */
  private Map sessionsBySessionId;
  /**
   * UCC virtual router name to the set of its sessions. discardSessionsForVr drains it, and the
   * VR-wide listings read it.
   */
  private Map sessionsByVr;
  /**
   * DN to an insertion-ordered set of INTF_USER sessions only; getIntfUser and the interface-user
   * counts read it.
   */
  private Map intfSessionsByDn;
  /**
   * Sorted so getAllUsersFromDn can walk a tail map. Keys must be mutually comparable DNs, since
   * the TreeMap is built without a comparator.
   */
  private SortedMap sessionsByDn;
  /**
   * Login name to sessions. addSession leaves out sessions whose login name is "[None]".
   */
  private Map sessionsByLoginName;
  /**
   * Primary user name from the UCC to sessions; only non-null, non-empty names are indexed.
   */
  private Map sessionsByPrimaryUser;
  /**
   * Tunnel CacheKey to session. tunnelKey returns null for sessions without tunnel ids, and those
   * are never stored here.
   */
  private Map sessionsByTunnelKey;
  private UserRestorationPool restorationManager;
  /**
   * Sessions added through addIncomplete and not yet completed by addRestoredUser. The listing
   * methods subtract this set, but the lookups by IP, id or PAP still find these sessions.
   */
  private Set incompleteSessions;
  /**
   * Holds PersistentLoginProfile values written and read through cachePut and cacheRemove;
   * toString prints it first.
   */
  private MacCache loginCache;

  // Counters
  private int numberCurrentUsers;
  /**
   * Counts only complete adds; incomplete adds and addRestoredUser leave it unchanged.
   */
  private int numberUserLogins;
  /**
   * Per-router Integer counts keyed by UCC router name. They are read and cleared without the
   * instance monitor, relying on Hashtable's own per-call synchronisation.
   */
  private Hashtable sessionsEstablishedCounts;
  /**
   * Incremented by removeSession whenever performLogout is true, whether or not the session was
   * counted as a current user.
   */
  private int numberUserLogouts;
  private Hashtable sessionsRemovedCounts;

  // User profile management
  private UserProfileManager userProfiles;
  private TimePolicyManager timePolicyManager;

  private AuthPluginEventPublisher authEventPublisher;
  private TrackingPluginEventPublisher trackingEventPublisher;
  private AuthPluginEventPublisher subscriptionAuthEventPublisher;

  /**
   * Set from UserManager.AssignedIp.idletimeout by init and reconfigure, defaulting to 900, which
   * the fallback log message gives as seconds.
   */
  private long assignedIpIdleTimeout;

  private int pendingRestores;

  /**
   * Router names currently dormant. getAllActiveUsers skips their sessions; routerOperational and
   * routerShutdown clear the entry.
   */
  private Set dormantRouters;

  /**
   * Sessions with expired or scheduled work, indexed by virtual router name.
   * They are processed when the router becomes operational.
   */
  private Map expiredOrScheduledSessions;

  /**
   * Number of user restorations currently running.
   */
  private int userRestorationCount;

  /**
   * The publishers are rebuilt on each activate and reconfigure, so a caller holding an old
   * reference keeps the old plugin registrations.
   */
  public synchronized AuthPluginEventPublisher getAuthEventPublisher ()
  {
    return authEventPublisher;
  }

  public synchronized TrackingPluginEventPublisher getTrackingEventPublisher ()
  {
    return trackingEventPublisher;
  }

  public synchronized AuthPluginEventPublisher getSubscriptionAuthEventPublisher ()
  {
    return subscriptionAuthEventPublisher;
  }

  public synchronized long getAssignedIpIdletimeout ()
  {
    return assignedIpIdleTimeout;
  }

  public synchronized int getNumberUserLogins ()
  {
    return numberUserLogins;
  }

  public synchronized int getNumberUserLogouts ()
  {
    return numberUserLogouts;
  }

  public synchronized int getNumberCurrentUsers ()
  {
    return numberCurrentUsers;
  }

  /**
   * Returns 0 for a router with no recorded add, or after removeCounterForVr cleared it.
   */
  public int getNumberUserSessionsEstablished (String vrName)
  {
    Object obj = sessionsEstablishedCounts.get (vrName);
    if (obj == null)
      return 0;
    else
      return ( (Integer) obj).intValue ();
  }

  public int getNumberUserSessionsRemoved (String vrName)
  {
    Object obj = sessionsRemovedCounts.get (vrName);
    if (obj == null)
      return 0;
    else
      return ( (Integer) obj).intValue ();
  }

  /**
   * Clears both per-router counters, so the next add or removal for that router restarts its count
   * at 1.
   */
  public void removeCounterForVr (String vrName)
  {
    sessionsEstablishedCounts.remove (vrName);
    sessionsRemovedCounts.remove (vrName);
  }

  public void cachePut (String vrName, PersistentLoginProfile id)
  {
    loginCache.put (vrName, id);
  }

  /**
   * The cast assumes every value in the cache came in through cachePut.
   */
  public PersistentLoginProfile cacheRemove (String vrName)
  {
    return(PersistentLoginProfile) loginCache.remove (vrName);
  }

  public MacCache getLoginCache ()
  {
    return loginCache;
  }

  public TimePolicyManager getTimePolicyManager ()
  {
    return timePolicyManager;
  }

  public UserProfile getUserProfile (DN userDn)
  {
    return userProfiles.getProfile (userDn);
  }

  public UserProfile getSharedUserProfile (DN userDn)
  {
    return userProfiles.findProfile (userDn);
  }

  public int getNumberLogins (DN userDn)
  {
    return userProfiles.getUserCount (userDn);
  }

  public void removeUserProfile (DN userDn)
  {
    userProfiles.removeProfile (userDn);
  }

  public void updateUserProfileAttributes (DN userDn, Map attributes)
  {
    userProfiles.updateAttributes (userDn, attributes);
  }

  public void addSubscriptionToUserProfile (DN userDn, ServiceProfile service)
  {
    userProfiles.addSubscription (userDn, service);
  }

  public void removeSubscriptionFromUserProfile (DN userDn, String serviceName)
  {
    userProfiles.removeSubscription (userDn, serviceName);
  }

  /**
   * Adds the given profile data to the user profiles.
   */
  void restoreSessionProfile (UserProfileData data)
  {
    userProfiles.addSchedule (data);
  }

  /**
   * Removes the given profile data from the user profiles.
   */
  void notifyDiscarded (UserProfileData data)
  {
    userProfiles.removeSchedule (data);
  }

  public ServiceProfile getSubscription (DN userDn, String svcName)
  {
    return userProfiles.getSubscription (userDn, svcName);
  }

  public void removeImplicitIspService (String ispName, DN userDn)
  {
    userProfiles.removeImplicitService (ispName, userDn);
  }

  public void addImplicitIspService (String ispName, DN userDn)
  {
    userProfiles.applyImplicitService (ispName, userDn);
  }

  /**
   * Full add: logs the session into the profiles and counts it in numberUserLogins.
   */
  public void add (UserSession s) throws SSG_Exception
  {
    addSession (s, false);
  }

  /**
   * Adds a session without logging it in to the user profiles; it is
   * tracked as incomplete until restored.
   */
  public void addIncomplete (UserSession s) throws SSG_Exception
  {
    addSession (s, true);
  }

  /**
   * Completes a session added by addIncomplete: taking it out of the incomplete set makes it
   * visible to the listing methods again, then the profiles log it in with the extra true flag.
   * The login counter is not changed here.
   */
  public synchronized void addRestoredUser (UserSession s) throws SSG_Exception
  {
    incompleteSessions.remove (s);
    userProfiles.login (s, true);
  }

  /**
   * Returns null when both ids are 0 or the router name is null. For example, (0, 0, "vr1") gives
   * null, while (0, 7, "vr1") gives a key. Such sessions are never put in sessionsByTunnelKey, and
   * get(int, int, String) with those arguments finds nothing.
   */
  private static final CacheKey tunnelKey (int sessionId, int clid, String vrName)
  {
    if ( (sessionId == 0 && clid == 0) || vrName == null)
      return null;
    else
      return new CacheKey (sessionId, clid, vrName);
  }

  /**
   * Rejections by the license cap, id or PAP happen before anything changes. An IP conflict may
   * first remove a previous session that prefers replacement. Displaced-session cleanup runs after
   * the monitor is released.
   */
  private final void addSession (UserSession s, boolean incompleteOnly) throws SSG_Exception
  {
    UserSession prev = null;

    synchronized (this)
    {
      // -1 means no license limit. With a limit of 100 and 100 current users, 100 + 1 > 100, so
      // the add throws.
      int maxUserSessions = LicenseUtil.getLimitOfNumOfUserSession ();

      if (maxUserSessions != -1)
      {
        if (numberCurrentUsers + 1 > maxUserSessions)
          throw new SSG_Exception ("Number of User sessions has reached the limit.");
      }

      DN userDn = s.getUserDn ();
      InetAddress userIp = s.getUserIp ();
      String sessionId = s.getRadiusSessionId ();
      String vrName = null;
      String vrKey = null;
      CacheKey key = null;

      // Without a PAP, vrName, vrKey and key stay null, so the session goes into its IP map under
      // the null key and into no tunnel index.
      if (s.getPAP () != null)
      {
        SapLciBinding sapLci = s.getPAP ();
        vrName = sapLci.getRouterName ();
        vrKey = vpnQualifiedName (vrName, sapLci.getLci ().getVpnName ());
        key = tunnelKey (sapLci.getLci ().getTunnelId (), sapLci.getLci ().getTunnelSessionId (), vrName);
      }

      // The offending existing session travels in the exception so the caller can inspect it.
      if (sessionsBySessionId.containsKey (sessionId))
        throw new UserSessionException ("Rejected attempt to add a 2nd UserSession " + "for session id " + sessionId,
          (UserSession) sessionsBySessionId.get (sessionId));

      if (sessionsByPap.containsKey (s.getPAP ()))
        throw new UserSessionException ("Rejected attempt to add a 2nd UserSession for PAP " + s.getPAP (),
          (UserSession) sessionsByPap.get (s.getPAP ()));

      Map userIpSessionMap = null;
      userIpSessionMap = (Map) sessionsByIp.get (userIp);
      if (userIpSessionMap != null)
      {
        prev = (UserSession) userIpSessionMap.get (vrKey);
        // A live session at the same IP and router key blocks the add unless it prefers a new
        // session. In that case removeSession takes it out with isRemovedDueToDifferentIP true, so
        // it is not stopped, and the IP map is re-read because removeSession drops it once it
        // becomes empty.
        if (prev != null
          && !prev.isLoggingOut ())
        {
          if (prev.isNewSessionPreferred ())
          {
            removeSession (prev, true, true);
            userIpSessionMap = (Map) sessionsByIp.get (userIp);
          }
          else
          {
            throw new UserSessionException ("Rejected attempt to add a 2nd UserSession" + " with IP " + userIp.getHostAddress () + " and same virtual router name " + vrKey, prev);
          }
        }
      }

      // Incomplete sessions skip profile login here; addRestoredUser performs it later.
      if (!incompleteOnly)
        userProfiles.login (s);

      // Interface users are additionally grouped by DN. A null DN is used as a plain HashMap key
      // here.
      if (s.getUserType () == UserType.INTF_USER)
      {
        Set userSessions = (Set) intfSessionsByDn.get (userDn);
        if (null == userSessions)
        {
          userSessions = new LinkedHashSet (2);
          intfSessionsByDn.put (userDn, userSessions);
        }
        userSessions.add (s);
      }

      // A session with the UNKNOWN address is indexed everywhere except sessionsByIp, until
      // updateUserIp registers a real address.
      if (!userIp.equals (UserSession.UNKNOWN_INET_ADDRESS))
      {
        if (userIpSessionMap == null)
        {
          userIpSessionMap = new LinkedHashMap (2);
          sessionsByIp.put (userIp, userIpSessionMap);
        }
        // This overwrites the slot. If the previous holder was logging out it was not removed, so
        // it is simply displaced and handled after the monitor is released.
        userIpSessionMap.put (vrKey, s);
      }

      if (userDn != null)
      {
        Set userSessions = (Set) sessionsByDn.get (userDn);
        if (null == userSessions)
        {
          userSessions = new HashSet ();
          sessionsByDn.put (userDn, userSessions);
        }
        userSessions.add (s);
      }
      
      sessionsBySessionId.put (sessionId, s);
      sessionsByPap.put (s.getPAP (), s);

      // The VR index and the per-router counters use the UCC router name, while the IP key uses
      // the PAP router name qualified by VPN.
      String routerName = s.getUcc ().getVirtualRouterName ();

      Set userSessionsInVr = (Set) sessionsByVr.get (routerName);
      if (userSessionsInVr == null)
      {
        userSessionsInVr = new HashSet ();
        sessionsByVr.put (routerName, userSessionsInVr);
      }
      userSessionsInVr.add (s);

      if (!"[None]".equals (s.getLoginName ()))
      {
        Set sessions = (Set) sessionsByLoginName.get (s.getLoginName ());
        if (sessions == null)
        {
          sessions = new HashSet ();
          sessionsByLoginName.put (s.getLoginName (), sessions);
        }
        sessions.add (s);
      }
  
      String primaryUserName = s.getUcc ().getPrimaryUserName ();
      if (primaryUserName != null && primaryUserName.length () > 0)
      {
        Set sessions = (Set) sessionsByPrimaryUser.get (primaryUserName);
        if (sessions == null)
        {
          sessions = new HashSet ();
          sessionsByPrimaryUser.put (primaryUserName, sessions);
        }
        sessions.add (s);
      }

      if (key != null)
        sessionsByTunnelKey.put (key, s);

      // An incomplete add still counts in numberCurrentUsers and the established count, but not in
      // numberUserLogins.
      if (!incompleteOnly)
        numberUserLogins++;
      else
        incompleteSessions.add (s);

      // Stores a fresh Integer each time: 1 on a router's first add, then n + 1, e.g. 4 becomes 5.
      Integer establishedCount = (Integer) sessionsEstablishedCounts.get (routerName);
      if (establishedCount == null)
        sessionsEstablishedCounts.put (routerName, new Integer (1));
      else
        sessionsEstablishedCounts.put (routerName, new Integer (establishedCount.intValue () + 1));

      numberCurrentUsers++;
    }

    // prev is set whenever a session held the IP and key, whether it was removed above or was
    // logging out and just overwritten. In both cases it is marked discarded and logged out under
    // its own monitor, taken after this object's monitor is released.
    if (prev != null)
    {
      synchronized (prev)
      {
        prev.wasDiscarded ();
        userProfiles.logout (prev);
      }
    }
  }

  /**
   * Registers the session under newIp for its router key and leaves any entry under its current
   * address untouched. The same replace-or-reject rule as addSession applies to a session already
   * holding that IP and key.
   */
  public void updateUserIp (UserSession userSess, InetAddress newIp) throws UserSessionException
  {
    // Null session, null address or the UNKNOWN address are ignored without error.
    if (userSess == null || newIp == null || newIp.equals (UserSession.UNKNOWN_INET_ADDRESS))
      return;

    String vrKey = (userSess.getPAP () == null) ? null : vpnQualifiedName (userSess.getPAP ()
      .getRouterName (), userSess.getPAP ().getLci ()
      .getVpnName ());
    UserSession prevOfSameVR = null;
    synchronized (this)
    {
      Map userIpSessionMap = (Map) sessionsByIp.get (newIp);
      if (userIpSessionMap != null)
      {
        prevOfSameVR = (UserSession) userIpSessionMap.get (vrKey);
        if (prevOfSameVR != null
          && !prevOfSameVR.isLoggingOut ())
        {
          if (prevOfSameVR.isNewSessionPreferred ())
          {
            removeSession (prevOfSameVR, true, true);
            userIpSessionMap = (Map) sessionsByIp.get (newIp);
          }
          else
          {
            throw new UserSessionException ("Rejected attempt to assign the same IP address[" +
              newIp.getHostAddress () + "] to user session[" +
              userSess + "] managed by the same virtual router[" +
              vrKey + "]", prevOfSameVR);
          }
        }
      }

      if (userIpSessionMap == null)
      {
        userIpSessionMap = new LinkedHashMap (1);
        sessionsByIp.put (newIp, userIpSessionMap);
      }
      // The entry is stored under the null key when the session has no PAP, like in addSession.
      userIpSessionMap.put (vrKey, userSess);
    }

    // As in addSession, a displaced session is discarded and logged out outside the manager's
    // monitor.
    if (prevOfSameVR != null)
    {
      synchronized (prevOfSameVR)
      {
        prevOfSameVR.wasDiscarded ();
        userProfiles.logout (prevOfSameVR);
      }
    }

    // Runs after the monitor is released, so for a moment the IP index already lists the session
    // under newIp while getUserIp still returns the old address.
    userSess.setUserIp (newIp);
  }

  /**
   * Writes only sessionsByIp, taking the DN from the session's LDAP state for messages. It
   * overwrites any session at that IP and key without the conflict check addSession performs. Only
   * INTF_USER sessions with a known address are accepted; others throw.
   */
  public synchronized void addByIp (UserSession us) throws SSG_Exception
  {
    DN userDn = us.getLdapState ().getUserDn ();
    InetAddress userIp = us.getUserIp ();
    String vrName = (us.getPAP () != null) ? vpnQualifiedName (us.getPAP ().getRouterName (), us.getPAP ().getLci ().getVpnName ()) : null;

    if (us.getUserType () != UserType.INTF_USER)
      throw new SSG_Exception ("Rejected attempt to add UserSession of wrong type " + "for IP address " + userIp.getHostAddress ());

    if (userIp.equals (UserSession.UNKNOWN_INET_ADDRESS))
      throw new SSG_Exception ("Rejected attempt to add UserSession with unknown IP address " + "for DN " + userDn + " for PAP " + us.getPAP ());

    Map userIpSessionMap = (Map) sessionsByIp.get (userIp);
    if (userIpSessionMap == null)
    {
      userIpSessionMap = new LinkedHashMap (2);
      sessionsByIp.put (userIp, userIpSessionMap);
    }
    userIpSessionMap.put (vrName, us);
  }

  /**
   * Clears the IP slot only if the session there has the same RADIUS id as us. A newer session
   * that has since taken the slot is therefore left in place, and the outer entry goes once its
   * map is empty.
   */
  public synchronized void removeByIp (UserSession us) throws SSG_Exception
  {
    InetAddress userIp = us.getUserIp ();
    DN userDn = us.getLdapState ().getUserDn ();
    String vrName = (us.getPAP () != null) ? vpnQualifiedName (us.getPAP ().getRouterName (), us.getPAP ().getLci ().getVpnName ()) : null;

    if (us.getUserType () != UserType.INTF_USER)
      throw new SSG_Exception ("Rejected attempt to remove UserSession of wrong type "
        + "for IP address " + userIp.getHostAddress ()
        + " for DN " + userDn);

    if (userIp.equals (UserSession.UNKNOWN_INET_ADDRESS))
      throw new SSG_Exception ("Rejected attempt to remove UserSession with unknown IP address "
        + "for DN " + userDn);

    Map userIpSessionMap = (Map) sessionsByIp.get (userIp);
    if (userIpSessionMap != null)
    {
      UserSession prev = (UserSession) userIpSessionMap.get (vrName);
      String radiusSessionId = null;
      if (prev != null &&
        ( (radiusSessionId = prev.getRadiusSessionId ()) != null) &&
        radiusSessionId.equals (us.getRadiusSessionId ()))
        userIpSessionMap.remove (vrName);

      if (userIpSessionMap.isEmpty ())
        sessionsByIp.remove (userIp);
    }
  }

  /**
   * Normal removal: counts a logout, logs the profile out if the session was a counted user, and
   * does not call stop.
   */
  public synchronized boolean remove (UserSession s)
  {
    return removeSession (s, true, false);
  }

  /**
   * Returns true only if the session was in the DN index (or, without a DN, in the session id
   * index); only then is numberCurrentUsers
   * decremented and, with performLogout, the profile logged out. The removed count per VR goes up
   * on every call.
   */
  private final boolean removeSession (UserSession s, boolean performLogout, boolean isRemovedDueToDifferentIP)
  {
    // The tunnel key here is built from the UCC router name.
    boolean gotUser = false;
    String sessionId;
    InetAddress userIp = s.getUserIp ();
    DN userDn = s.getUserDn ();
    String routerName = s.getUcc ().getVirtualRouterName ();
    CacheKey key = (s.getPAP () != null) ? tunnelKey (s.getPAP ().getLci ().getTunnelId (), s.getPAP ().getLci ().getTunnelSessionId (), routerName) : null;

    synchronized (this)
    {
      // Uses the same id-guarded slot removal as removeByIp, so a different session now holding
      // this IP and key is kept.
      if (!userIp.equals (UserSession.UNKNOWN_INET_ADDRESS))
      {
        Map userIpSessionMap = (Map) sessionsByIp.get (userIp);
        String vrName = (s.getPAP () != null) ? vpnQualifiedName (s.getPAP ().getRouterName (),
          s.getPAP ().getLci ().getVpnName ()) : null;
        if (userIpSessionMap != null)
        {
          UserSession prev = (UserSession) userIpSessionMap.get (vrName);
          String radiusSessionId = null;
          if (prev != null
            && ( (radiusSessionId = prev.getRadiusSessionId ()) != null)
            && radiusSessionId.equals (s.getRadiusSessionId ()))
          {
            userIpSessionMap.remove (vrName);
          }
          if (userIpSessionMap.isEmpty ())
            sessionsByIp.remove (userIp);
        }
      }

      if (s.getUserType () == UserType.INTF_USER)
      {
        if (userDn != null)
        {
          Set userSessionsSet = (Set) intfSessionsByDn.get (userDn);
          if (userSessionsSet != null)
          {
            userSessionsSet.remove (s);
            if (userSessionsSet.isEmpty ())
              intfSessionsByDn.remove (userDn);
          }
        }
      }

      sessionId = s.getRadiusSessionId ();
      // a session without a DN is counted as a user too (addSession), so it is found by its id
      gotUser = sessionsBySessionId.remove (sessionId) == s && userDn == null;
      sessionsByPap.remove (s.getPAP ());
      // For a session with a DN, gotUser is overwritten by whether it was in its DN set. A session
      // found by id but missing from the DN set is then not counted.
      if (userDn != null)
      {
        Set sessions = (Set) sessionsByDn.get (userDn);
        if (sessions != null)
        {
          gotUser = sessions.remove (s);
          if (sessions.isEmpty ())
            sessionsByDn.remove (userDn);
        }
      }

      Set sessionsInVr = (Set) sessionsByVr.get (routerName);
      if (sessionsInVr != null)
      {
        sessionsInVr.remove (s);
        if (sessionsInVr.isEmpty ())
          sessionsByVr.remove (routerName);
      }

      // No "[None]" check is needed: such sessions were never indexed, so the lookup finds no set.
      Set sessions2 = (Set) sessionsByLoginName.get (s.getLoginName ());
      if (sessions2 != null)
      {
        sessions2.remove (s);
        if (sessions2.isEmpty ())
          sessionsByLoginName.remove (s.getLoginName ());
      }
  
      String primaryUserName = s.getUcc ().getPrimaryUserName ();
      if (primaryUserName != null && primaryUserName.length () > 0)
      {
        Set sessions = (Set) sessionsByPrimaryUser.get (primaryUserName);
        if (sessions != null)
        {
          sessions.remove (s);
          if (sessions.isEmpty ())
            sessionsByPrimaryUser.remove (primaryUserName);
        }
      }

      if (key != null)
        sessionsByTunnelKey.remove (key);

      if (performLogout)
        numberUserLogouts++;

      Integer count = (Integer) sessionsRemovedCounts.get (routerName);
      if (count == null)
        sessionsRemovedCounts.put (routerName, new Integer (1));
      else
        sessionsRemovedCounts.put (routerName, new Integer (count.intValue () + 1));

      // numberCurrentUsers only drops when gotUser is true, so removing the same session twice
      // decrements it once.
      if (gotUser)
      {
        numberCurrentUsers--;

        if (performLogout)
          userProfiles.logout (s);
      }

      // Always cleared, so a removed incomplete session never lingers in the listing filter.
      incompleteSessions.remove (s);
    }

    // stop(10, true) runs only for removals from failed lookups (performLogout false) and not for
    // sessions displaced by a new IP owner. It runs after the monitor is released.
    if ( (!performLogout)
      && (!isRemovedDueToDifferentIP))
    {
      s.stop (10, true);
    }
    
    return gotUser;
  }

  /**
   * Removes every session of one router in a single pass. Each session decrements
   * numberCurrentUsers without the membership test removeSession uses. numberUserLogouts and the
   * per-router removed count are left unchanged.
   */
  private final void discardSessionsForVr (String vrName)
  {
    int numberUsersBefore;
    List removedUsers;
    synchronized (this)
    {
      numberUsersBefore = numberCurrentUsers;
      removedUsers = new LinkedList ();
      // Removing the VR set first makes a second call for the same router return at once. That
      // early return also skips clearing incomplete and pending entries for the router.
      Set sessionsInVr = (Set) sessionsByVr.remove (vrName);
      if (sessionsInVr == null)
        return;
      for (UserSession s : (Set<UserSession>) sessionsInVr)
      {

        // Remove from session IP map
        InetAddress userIp = s.getUserIp ();
        if (!userIp.equals (UserSession.UNKNOWN_INET_ADDRESS))
        {
          Map userIpSessionMap = (Map) sessionsByIp.get (userIp);
          if (userIpSessionMap != null)
          {
            String vrKey = (s.getPAP () != null) ? vpnQualifiedName (s.getPAP ().getRouterName (),
              s.getPAP ().getLci ().getVpnName ()) : null;
            UserSession prev = (UserSession) userIpSessionMap.get (vrKey);
            String radiusSessionId = null;
            if (prev != null &&
              ( (radiusSessionId = prev.getRadiusSessionId ()) != null) &&
              radiusSessionId.equals (s.getRadiusSessionId ()))
              userIpSessionMap.remove (vrKey);

            if (userIpSessionMap.isEmpty ())
              sessionsByIp.remove (userIp);
          }
        }
        DN userDn = s.getUserDn ();
        if (s.getUserType () == UserType.INTF_USER)
        {
          Set intfUserSessions = (Set) intfSessionsByDn.get (userDn);
          if (intfUserSessions != null)
          {
            intfUserSessions.remove (s);
            if (intfUserSessions.isEmpty ())
              intfSessionsByDn.remove (userDn);
          }
        }
        String sessionId = s.getRadiusSessionId ();
        sessionsBySessionId.remove (sessionId);
        sessionsByPap.remove (s.getPAP ());
        if (userDn != null)
        {
          Set sessions = (Set) sessionsByDn.get (userDn);
          if (sessions != null)
          {
            sessions.remove (s);
            if (sessions.isEmpty ())
              sessionsByDn.remove (userDn);
          }
        }

        Set sessions2 = (Set) sessionsByLoginName.get (s.getLoginName ());
        if (sessions2 != null)
        {
          sessions2.remove (s);
          if (sessions2.isEmpty ())
            sessionsByLoginName.remove (s.getLoginName ());
        }
  
        String primaryUserName = s.getUcc ().getPrimaryUserName ();
        if (primaryUserName != null && primaryUserName.length () > 0)
        {
          Set sessions = (Set) sessionsByPrimaryUser.get (primaryUserName);
          if (sessions != null)
          {
            sessions.remove (s);
            if (sessions.isEmpty ())
              sessionsByPrimaryUser.remove (primaryUserName);
          }
        }

        // The tunnel key here uses the router name passed in.
        CacheKey key = (s.getPAP () != null) ? tunnelKey (s.getPAP ().getLci ().getTunnelId (), s.getPAP ().getLci ().getTunnelSessionId (), vrName) : null;
        if (key != null)
          sessionsByTunnelKey.remove (key);

        numberCurrentUsers--;
        removedUsers.add (s);
      }
      // Incomplete sessions are matched by their PAP router name, not by membership in the drained
      // VR set.
      for (Iterator it = incompleteSessions.iterator (); it.hasNext ();)
      {
        UserSession us = (UserSession) it.next ();
        if (us.getPAP ().getRouterName ().equals (vrName))
          it.remove ();
      }

      // Drops deferred work for the router, so a later routerOperational finds nothing to replay.
      expiredOrScheduledSessions.remove (vrName);
    }
    // Discard and profile logout run outside the manager's monitor, each under the session's own
    // monitor, as in addSession.
    for (Iterator it = removedUsers.iterator (); it.hasNext ();)
    {
      UserSession us = (UserSession) it.next ();

      synchronized (us)
      {
        us.wasDiscarded ();
        userProfiles.logout (us);
      }
    }
    // Read after the monitor is released, so concurrent adds can change the logged figure. With no
    // concurrent change, 5 before and 3 sessions drained logs 3.
    int numberUsersCleared = numberUsersBefore - numberCurrentUsers;

    if (debugLog.isActive ()) debugLog.println ("Discarded all " + numberUsersCleared + " UserSessions associated with VR " + vrName + '.');

    // The loaded ServiceManager then discards its own sessions for the same router.
    ServiceManager.getLoadedServiceManager ().discardSessionsForRouter (vrName);
  }

  /**
   * Copies matching sessions while locked, then initialises them without the lock. Dormant
   * sessions are dropped from the result but stay indexed. Returns null, never an empty list.
   */
  private final List getSessionsByLookup (int type, Object id)
  {
    List matches = null;

    synchronized (this)
    {
      Set sessions = null;

      switch (type)
      {
        case LOOKUP_BY_IP:
          // The IP case collects every router's session at that address, so one IP can yield
          // several sessions.
          Map userIpSessionMap = (Map) sessionsByIp.get (id);
          if (userIpSessionMap != null)
          {
            sessions = new HashSet (userIpSessionMap.values ());
          }
          break;
        case LOOKUP_BY_LOGIN:
          sessions = (Set) sessionsByLoginName.get (id);
          break;
        case LOOKUP_BY_PRIMARY_USER:
          sessions = (Set) sessionsByPrimaryUser.get (id);
          break;
        case LOOKUP_BY_INTF_DN:
          sessions = (Set) intfSessionsByDn.get (id);
          break;
      }

      // The copy keeps callers from holding a live index set, and lets init run without the
      // manager's monitor.
      if (sessions != null)
        matches = new ArrayList (sessions);
    }

    if (matches != null)
    {
      // Initialize the sessions under the given search lookup
      Iterator it = matches.iterator ();
      while (it.hasNext ())
      {
        UserSession us = (UserSession) it.next ();
        try
        {
          if (us.isDormant ())
          {
            it.remove ();
            continue;
          }

          // init runs only for sessions lacking LDAP state; ones already initialised go straight
          // to service recovery.
          if (us.getLdapState () == null)
            us.init ();

          us.attemptToRecoverServiceSessions ();
        }
        catch (SSG_Exception e)
        {
          errorLog.println ("Could not restore user session: " + e);
          // A session whose init or recovery throws SSG_Exception is removed with performLogout
          // false, which also stops it, and is left out of the result.
          removeSession (us, false, false);
          it.remove ();
        }
      }
      return matches.isEmpty () ? null : matches;
    }
    else
      return null;
  }

  /**
   * All non-dormant sessions at this address across routers, or null.
   */
  public List get (InetAddress ipAddress)
  {
    return getSessionsByLookup (LOOKUP_BY_IP, ipAddress);
  }

  public List getByLoginName (String ln)
  {
    return getSessionsByLookup (LOOKUP_BY_LOGIN, ln);
  }

  public List getByPrimaryUserName (String pun)
  {
    return getSessionsByLookup (LOOKUP_BY_PRIMARY_USER, pun);
  }

  /**
   * Dormant sessions are treated as absent. A failed init removes and stops the session, and
   * recovery runs outside any try block.
   */
  public UserSession get (int sessionId, int clid, String vrName)
  {
    UserSession us = null;

    synchronized (this)
    {
      us = (UserSession) sessionsByTunnelKey.get (tunnelKey (sessionId, clid, vrName));
    }

    // Initialize the session under the given lookup
    if (us != null && !us.isDormant ())
    {
      if (us.getLdapState () == null)
      {
        // If initialization fails, the session is removed.
          try
          {
            us.init ();
          }
          catch (SSG_Exception e)
          {
            errorLog.println ("Could not restore user session: " + e);
            removeSession (us, false, false);
            return null;
          }
      }

      us.attemptToRecoverServiceSessions ();
      return us;
    }

    return null;
  }

  /**
   * Retrieves the sessions of a specified interface user.
   *
   * @param userDn This specifies the DN of the expected
   * user.
   * @return Returns the non-dormant sessions that match the
   * specified DN, or null if there are none.
   */
  public List getIntfUser (DN userDn)
  {
    return getSessionsByLookup (LOOKUP_BY_INTF_DN, userDn);
  }

  /**
   * For example, router "vr1" in VPN "blue" gives "blue#vr1", and with no VPN just "vr1". This is
   * the key format used in sessionsByIp.
   */
  private final String vpnQualifiedName (String routerName, String vpnName)
  {
    return (vpnName != null) ? new StringBuffer ().append (vpnName).append ('#').append (routerName).toString () : routerName;
  }

  /**
   * Qualifies the router name by VPN and then uses the key lookup below.
   */
  public UserSession get (InetAddress ipAddress, String routerName, String vpnName)
  {
    return get (ipAddress, vpnQualifiedName (routerName, vpnName));
  }

  /**
   * Looks up the session with the specified IP address
   * that matches with the specified vr key.
   *
   * @param ipAddress This indicates the parent
   * key to use in the search.
   * @param vrKey This specifies the virtual router
   * qualified name that is used to tag user sessions
   * of a particular vr.
   * @return Returns the user session that matches
   * with the specified vr key.
   */
  public UserSession get (InetAddress ipAddress, String vrKey)
  {
    UserSession us = null;

    synchronized (this)
    {
      Map userIpSessionMap = (Map) sessionsByIp.get (ipAddress);
      if (userIpSessionMap == null)
        return null;
      us = (UserSession) userIpSessionMap.get (vrKey);
    }

    // Initialize the session under the given lookup
    if (us != null && !us.isDormant ())
    {
      if (us.getLdapState () == null)
      {
        // If initialization fails, the session is removed.
          try
          {
            us.init ();
          }
          catch (SSG_Exception e)
          {
            errorLog.println ("Could not restore user session: " + e);
            removeSession (us, false, false);
            return null;
          }
      }

      us.attemptToRecoverServiceSessions ();
      return us;
    }

    return null;
  }

  /**
   * Here the dormant check, init and recovery all sit inside one try, so an SSG_Exception from
   * recovery also removes the session.
   */
  public UserSession getBySessionId (String sessionId)
  {
    UserSession us = null;

    synchronized (this)
    {
      us = (UserSession) sessionsBySessionId.get (sessionId);
    }

    // Initialize the session under the given lookup
    if (us != null)
    {
      try
      {
        if (us.isDormant ())
          return null;

          if (us.getLdapState () == null)
            us.init ();

        us.attemptToRecoverServiceSessions ();
      }
      catch (SSG_Exception e)
      {
        errorLog.println ("Could not restore user session: " + e);
        removeSession (us, false, false);
        return null;
      }
      return us;
    }

    return null;
  }

  /**
   * Expects "SAE:<id>@<router>". For example, "SAE:1234@vr1" gives id "1234" and router "vr1". The
   * prefix check guarantees the first '@' is at index 4 or later. The session is returned only if
   * its UCC router name equals the part after the '@'.
   */
  public UserSession getBySessionHandle (String sessionHandle)
  {
    if (sessionHandle != null)
    {
      int index = sessionHandle.indexOf ("@");
      if (index != -1 && sessionHandle.startsWith ("SAE:"))
      {
        String sessionId = sessionHandle.substring (4, index);
        String vrName = sessionHandle.substring (index + 1);
        UserSession us = getBySessionId (sessionId);
        if (us != null
          && us.getUcc ().getVirtualRouterName ().equals (vrName))
          return us;
      }
    }
    return null;
  }

  public UserSession getByPAP (SapLciBinding pap)
  {
    return getByPAP (pap, false);
  }

  /**
   * With shouldRestore true a dormant session is still initialised and returned; with false it is
   * treated as absent.
   */
  public UserSession getByPAP (SapLciBinding pap, boolean shouldRestore)
  {
    UserSession us = null;

    synchronized (this)
    {
      us = (UserSession) sessionsByPap.get (pap);
    }

    // Initialize the session under the given lookup
    if (us != null)
    {
      try
      {
        if (!shouldRestore && us.isDormant ())
          return null;

          if (us.getLdapState () == null)
            us.init ();

        us.attemptToRecoverServiceSessions ();
      }
      catch (SSG_Exception e)
      {
        errorLog.println ("Could not restore user session: " + e);
        removeSession (us, false, false);
        return null;
      }

      return us;
    }

    return null;
  }

  /**
   * Raw index read: no dormant check, no init and no recovery.
   */
  public synchronized UserSession getNoRestore (SapLciBinding pap)
  {
    return (UserSession) sessionsByPap.get (pap);
  }

  /**
   * A missing or non-numeric Sync.onDemandUserRestorationTimeout keeps the default. For example,
   * "abc" gives 2000 and "5000" gives 5000.
   */
  private final long getOnDemandRestorationTimeout ()
  {
    long timeout = DEFAULT_ON_DEMAND_TIMEOUT;

    String valStr = (String) Main.theSystemProperties.get ("Sync.onDemandUserRestorationTimeout");
    if (valStr != null)
    {
      try
      {
        timeout = Long.parseLong (valStr);
      }
      catch (NumberFormatException e)
      {
        // Ignore
      }
    }

    return timeout;
  }

  /**
   * This returns the users of a given list of routers
   *
   * @param vrNames list of router name
   * @return list of user session belongs to the given list of routers.
   */
  public synchronized List getUsersGivenVrs (List vrNames)
  {
    // The empty-case result is the immutable shared empty list. Otherwise the new list includes
    // dormant and incomplete sessions, and a router named twice contributes its sessions twice.
    if (vrNames == null || vrNames.isEmpty ())
      return Collections.EMPTY_LIST;
    List matches = new ArrayList ();
    for (Iterator it = vrNames.iterator (); it.hasNext ();)
    {
      Set users = (Set) sessionsByVr.get ( (String) it.next ());
      if (users != null && !users.isEmpty ())
        matches.addAll (users);
    }
    return matches;
  }

  /**
   * Returns all user sessions except incomplete ones and those of
   * dormant routers.
   *
   * @return list of user session that are active
   */
  public synchronized List getAllActiveUsers ()
  {
    // The set merges the routers' sessions before incomplete ones are subtracted.
    Set matches = new HashSet ();
    for (Iterator it = sessionsByVr.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      String vrName = (String) entry.getKey ();
      if (dormantRouters.contains (vrName))
        continue;
      Set users = (Set) entry.getValue ();
      matches.addAll (users);
    }
    matches.removeAll (incompleteSessions);
    return new ArrayList (matches);
  }

  /**
   * Built from the DN index, so sessions without a DN are absent, while dormant ones are included.
   * The fresh mutable list is what getUsersByActiveService and getUsersByService filter in place.
   */
  public synchronized List getAllUsers ()
  {
    List matches = new ArrayList (sessionsBySessionId.size ());

    for (Iterator it = sessionsByDn.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      matches.addAll ( (Set) entry.getValue ());
    }

    matches.removeAll (incompleteSessions);

    return matches;
  }

  public synchronized List getAllUsersWithDn (DN userDn)
  {
    return getAllUsersWithDn (userDn, -1);
  }

  /**
   * Returns the non-dormant, complete sessions with the given DN.
   *
   * @param userDn Specifies the exact DN to use in the lookup.
   * @param max Indicates the maximum number of users can be returned after search,
   * or -1 for no limit.
   * @return Returns the list of users, or null if there are none.
   */
  public synchronized List getAllUsersWithDn (DN userDn, int max)
  {
    // remaining counts accepted, non-dormant sessions. With max 2 and three live sessions, the
    // third is never visited. Dormant sessions are skipped without counting but still get
    // attemptToRecoverServiceSessions, all under the manager's monitor. Incomplete sessions are
    // subtracted after the cap, so fewer than max may come back.
    final boolean isMaxFixed = max > -1;
    int remaining = 0;
    List result = null;

    Set sessions = (Set) sessionsByDn.get (userDn);
    if (sessions != null)
    {
      Set matches = new HashSet ();
      Iterator it = sessions.iterator ();
      while (it.hasNext ())
      {
        if (isMaxFixed && remaining >= max)
          break;

        UserSession us = (UserSession) it.next ();
        if (!us.isDormant ())
        {
          remaining++;
          matches.add (us);
        }
        us.attemptToRecoverServiceSessions ();
      }

      matches.removeAll (incompleteSessions);

      if (!matches.isEmpty ())
        result = new ArrayList (matches);

      return result;
    }
    else
      return result;
  }

  public List getUsersByActiveService (String name)
  {
    // A null or empty name returns the immutable empty list; otherwise the result drops sessions
    // with no active subscription matching the name.
    if (name == null || name.length () == 0)
      return Collections.EMPTY_LIST;

    List users = getAllUsers ();
    Iterator it = users.iterator ();
    while (it.hasNext ())
    {
      UserSession us = (UserSession) it.next ();
      Set services = us.getActiveSubscriptionNames (name);
      if (services.isEmpty ())
        it.remove ();
    }
    return users;
  }

  public List getUsersByService (String name, boolean checkInclude)
  {
    // checkInclude is passed straight to getSubscriptionNames along with a fixed false.
    if (name == null || name.length () == 0)
      return Collections.EMPTY_LIST;
    List users = getAllUsers ();
    Iterator it = users.iterator ();
    while (it.hasNext ())
    {
      UserSession us = (UserSession) it.next ();
      Set services = us.getSubscriptionNames (name, checkInclude, false);
      if (services.isEmpty ())
        it.remove ();
    }
    return users;
  }

  /**
   * Starts at userDn in the sorted index and stops at the first key that does not start with it.
   * This relies on DN ordering keeping all such keys directly after userDn. Each value is a copied
   * set without incomplete sessions, and empty sets are omitted.
   */
  public synchronized SortedMap getAllUsersFromDn (DN userDn)
  {
    TreeMap map = new TreeMap ();
    Iterator it = sessionsByDn.tailMap (userDn).entrySet ().iterator ();
    while (it.hasNext ())
    {
      Map.Entry entry = (Map.Entry) it.next ();
      DN nextDn = (DN) entry.getKey ();
      if (!nextDn.startsWith (userDn))
        break;
      else
      {
        Set complete = new HashSet ( (Set) entry.getValue ());
        complete.removeAll (incompleteSessions);
        if (!complete.isEmpty ())
          map.put (nextDn, complete);
      }
    }
    return map;
  }

  /**
   * Lists, in order, the login cache and the per-IP, per-interface-DN and per-DN session counts.
   */
  public synchronized String toString ()
  {
    StringBuffer status = new StringBuffer ();

    status.append (loginCache);

    for (Iterator it = sessionsByIp.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      InetAddress userIp = (InetAddress) entry.getKey ();
      Map userIpSessionMap = (Map) entry.getValue ();
      status.append ("\n  ").append (userIpSessionMap.size ());
      status.append (" users have IP ").append (userIp.toString ());
    }

    for (Iterator it = intfSessionsByDn.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      DN userDn = (DN) entry.getKey ();
      Set intfSessionSet = (Set) entry.getValue ();

      status.append ("\n  ").append (intfSessionSet.size ());
      status.append (" intf users have DN ").append (userDn);
    }

    for (Iterator it = sessionsByDn.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      DN userDn = (DN) entry.getKey ();
      Set sessions = (Set) entry.getValue ();

      status.append ("\n  ").append (sessions.size ());
      status.append (" users have DN ").append (userDn);
    }

    return status.toString ();
  }

  /**
   * Ids come back in String order, not numeric: "10" sorts before "9".
   */
  public synchronized SortedSet getUserSessionIds ()
  {
    SortedSet sessionIds = new TreeSet ();

    for (Iterator it = sessionsBySessionId.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      String sessionId = (String) entry.getKey ();
      UserSession session = (UserSession) entry.getValue ();
      if (!session.isDormant ())
        sessionIds.add (sessionId);
    }

    return sessionIds;
  }

  public synchronized SortedSet getUserIps (String ipMask)
  {
    return getUserIps (ipMask, -1);
  }

  public synchronized SortedSet getUserIps (String ipMask, int max)
  {
    final boolean isMaxFixed = max > -1;
    int remaining = 0;
    SortedSet ips = new TreeSet ();

    // see if the mask is an ip address to do a direct lookup
    if (ipMask != null && ipMask.matches ("\\d{1,3}(\\.\\d{1,3}){3}"))
    {
      try
      {
        InetAddress ipAddress = IpAddressUtil.getInetAddress (ipMask);
        Map userIpSessionMap = (Map) sessionsByIp.get (ipAddress);
        if (userIpSessionMap != null)
        {
          for (Iterator it = userIpSessionMap.values ().iterator (); it.hasNext ();)
          {
            if (isMaxFixed && remaining >= max)
              break;

            UserSession user = (UserSession) it.next ();
            if (!user.isDormant ())
            {
              remaining++;
              ips.add (ipAddress.getHostAddress ());
            }
          }
        }
        // The direct path returns here even when nothing matched and never tries the substring
        // scan.
        return ips;
      }
      catch (NumberFormatException nfe)
      {
      }
    }

    // search the ips one by one

    for (Iterator it = sessionsByIp.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      String ipStr = ( (InetAddress) entry.getKey ()).getHostAddress ();
      for (Iterator userIt = ( (Map) entry.getValue ()).values ().iterator (); userIt.hasNext ();)
      {
        if (isMaxFixed && remaining >= max)
          break;

        UserSession user = (UserSession) userIt.next ();
        if (!user.isDormant ())
        {
          if (ipMask == null || ipStr.indexOf (ipMask) != -1)
          {
            remaining++;
            ips.add (ipStr);
          }
        }
      }
    }

    return ips;
  }

  /**
   * No max here; each interface DN with at least one non-dormant session whose text contains the
   * mask is returned once.
   */
  public synchronized SortedSet getIntfUserDns (String dnMask)
  {
    // The mask is matched case-insensitively.
    dnMask = (dnMask != null) ? dnMask.toLowerCase () : dnMask;
    DN userDn = null;
    SortedSet userDns = new TreeSet ();

    for (Iterator it = intfSessionsByDn.entrySet ().iterator (); it.hasNext ();)
    {
      Map.Entry entry = (Map.Entry) it.next ();
      userDn = (DN) entry.getKey ();
      String dnStr = userDn.toString ();
      for (Iterator userIt = ( (Set) entry.getValue ()).iterator (); userIt.hasNext ();)
      {
        UserSession user = (UserSession) userIt.next ();
        if (!user.isDormant ())
        {
          String lowercaseDn = dnStr.toLowerCase ();
          if (dnMask == null || lowercaseDn.indexOf (dnMask) != -1)
            userDns.add (userDn);
        }
      }
    }
    return userDns;
  }

  public synchronized SortedSet getUserDns (String dnMask)
  {
    return getUserDns (dnMask, -1);
  }

  /**
   * Has three paths. A null mask returns all DNs. Otherwise a mask that parses as a DN present in
   * the index returns only that DN. Failing that, a case-insensitive substring scan runs. max
   * counts non-dormant sessions, so one DN with three sessions uses three.
   */
  public synchronized SortedSet getUserDns (String dnMask, int max)
  {
    final boolean isMaxFixed = max > -1;
    int remaining = 0;
    DN userDn = null;
    SortedSet userDns = new TreeSet ();

    // If the dn-mask is null, just return all active users.
    if (dnMask == null)
    {
      for (Iterator it = sessionsByDn.entrySet ().iterator (); it.hasNext ();)
      {
        if (isMaxFixed && remaining >= max)
          break;

        Map.Entry entry = (Map.Entry) it.next ();
        userDn = (DN) entry.getKey ();
        Set matches = new HashSet ();
        for (Iterator userIt = ( (Set) entry.getValue ()).iterator (); userIt.hasNext ();)
        {
          if (isMaxFixed && remaining >= max)
            break;

          UserSession user = (UserSession) userIt.next ();
          if (!user.isDormant ())
          {
            remaining++;
            matches.add (user);
          }
        }

        if (!matches.isEmpty ())
          userDns.add (userDn);
      }
      return userDns;

    }

    // Look for user dns that are an exact match.

    try
    {
      // A mask that is not a valid DN throws NamingException here and is then treated as a
      // substring.
      DN searchDn = new DN (dnMask);
      if (sessionsByDn.containsKey (searchDn))
      {
        Set sessions = (Set) sessionsByDn.get (searchDn);
        Set matches = new HashSet ();
        Iterator it = sessions.iterator ();
        while (it.hasNext ())
        {
          if (isMaxFixed && remaining >= max)
            break;

          UserSession us = (UserSession) it.next ();
          if (!us.isDormant ())
          {
            remaining++;
            matches.add (us);
          }
        }

        if (!matches.isEmpty ())
          userDns.add (searchDn);

        return userDns;
      }
    }
    catch (NamingException e)
    {
      // Ignore
    }

    // Look for user dns that contain the specified mask.
    String lowercaseDnMask = dnMask.toLowerCase ();
    for (Iterator it = sessionsByDn.entrySet ().iterator (); it.hasNext ();)
    {
      if (isMaxFixed && remaining >= max)
        break;

      Map.Entry entry = (Map.Entry) it.next ();
      userDn = (DN) entry.getKey ();

      String dnStr = userDn.toString ();
      String lowercaseDn = dnStr.toLowerCase ();
      if (lowercaseDn.indexOf (lowercaseDnMask) != -1)
      {

        Set sessions = (Set) entry.getValue ();
        Set matches = new HashSet ();
        Iterator it2 = sessions.iterator ();
        while (it2.hasNext ())
        {
          if (isMaxFixed && remaining >= max)
            break;

          UserSession us = (UserSession) it2.next ();
          if (!us.isDormant ())
          {
            remaining++;
            matches.add (us);
          }
        }

        if (!matches.isEmpty ())
          userDns.add (userDn);
      }
    }

    return userDns;
  }

  /**
   * max is compared without a -1 check, so a max of 0 or less returns null from both scanning
   * paths. The exact-id path ignores max, and the substring match is case-sensitive.
   */
  public synchronized List getUsersBySessionId (String sessionId, int max)
  {
    int remaining = 0;
    Set match = new HashSet ();
    List result = null;

    // Return all active users if session id is null.
    if (sessionId == null)
    {
      for (Iterator it = sessionsBySessionId.values ().iterator (); it.hasNext ();)
      {
        if (remaining >= max)
          break;

        UserSession us = (UserSession) it.next ();
        if (!us.isDormant ())
        {
          remaining++;
          match.add (us);
        }
      }

      if (!match.isEmpty ())
        result = new ArrayList (match);

      return result;
    }

    // An exact id holding a dormant session falls through to the substring scan, which skips
    // dormant sessions as well.
    if (sessionsBySessionId.containsKey (sessionId))
    {
      UserSession us = (UserSession) sessionsBySessionId.get (sessionId);
      if (!us.isDormant ())
      {
        List single = new ArrayList (1);
        single.add (us);
        return single;
      }
    }

    String id = null;
    UserSession us = null;
    for (Iterator it = sessionsBySessionId.entrySet ().iterator (); it.hasNext ();)
    {
      if (remaining >= max)
        break;

      Map.Entry entry = (Map.Entry) it.next ();
      id = (String) entry.getKey ();
      us = (UserSession) entry.getValue ();

      if (id.indexOf (sessionId) != -1 && !us.isDormant ())
      {
        remaining++;
        match.add (us);
      }
    }

    if (!match.isEmpty ())
      result = new ArrayList (match);

    return result;
  }

  /**
   * Counts entries in the IP index, so sessions with the UNKNOWN address are not counted.
   */
  public synchronized int getNumIpUsers ()
  {
    int users = 0;

    for (Iterator it = sessionsByIp.values ().iterator (); it.hasNext ();)
    {
      for (Iterator userIt = ( (Map) it.next ()).values ().iterator (); userIt.hasNext ();)
      {
        UserSession user = (UserSession) userIt.next ();
        if (!user.isDormant ())
          users++;
      }
    }

    return users;
  }

  public synchronized int getNumIntfUsers ()
  {
    // Counts non-dormant sessions in the interface-user index; interface users without a DN are
    // still counted under the null key.
    int users = 0;
    for (Iterator it = intfSessionsByDn.values ().iterator (); it.hasNext ();)
    {
      for (Iterator userIt = ( (Set) it.next ()).iterator (); userIt.hasNext ();)
      {
        UserSession user = (UserSession) userIt.next ();
        if (!user.isDormant ())
          users++;
      }
    }
    return users;
  }

  public UserRestorationPool getRestorationManager ()
  {
    return restorationManager;
  }

  /**
   * No action is needed on connect; dormant state and deferred work change only on the
   * operational, dormant and shutdown events.
   */
  public void routerConnected (RouterDriverHolder rdh)
  {
  }

  /**
   * Clears the dormant state of the router and processes the sessions
   * with expired or scheduled work that are pending for it.
   */

  public void routerOperational (RouterDriverHolder rdh)
  {
    String routerName = rdh.getDriver ().getRouterName ();
    // The dormant flag is cleared before the deferred work is replayed.
    setRouterDormant (routerName, false);

    restoreExpiredSessions (routerName);
  }

  /**
   * Marks the router as dormant.
   */

  public void routerDormant (RouterDriverHolder rdh) throws RouterException
  {
    String routerName = rdh.getDriver ().getRouterName ();
    setRouterDormant (routerName, true);
  }

  /**
   * Discards all user sessions of the router and clears its dormant state.
   */

  public void routerShutdown (RouterDriverHolder rdh)
  {
    String vrName = rdh.getDriver ().getRouterName ();
    // Sessions are discarded before the dormant flag is cleared, so getAllActiveUsers does not
    // list them in between.
    discardSessionsForVr (vrName);
    setRouterDormant (vrName, false);
  }

  public synchronized SortedSet getUserLoginNames (String logonName)
  {
    return getUserLoginNames (logonName, -1);
  }

  /**
   * Same three-path shape as getUserDns, but matching is case-sensitive and no parsing is needed
   * for the exact match. max counts non-dormant sessions.
   */
  public synchronized SortedSet getUserLoginNames (String logonName, int max)
  {
    final boolean isMaxFixed = max > -1;
    int remaining = 0;
    String userLogonName = null;
    SortedSet loginNames = new TreeSet ();

    // If the login-name-mask is null, just return all login names
    if (logonName == null)
    {
      for (Iterator it = sessionsByLoginName.entrySet ().iterator (); it.hasNext ();)
      {
        if (isMaxFixed && remaining >= max)
          break;

        Map.Entry entry = (Map.Entry) it.next ();
        userLogonName = (String) entry.getKey ();
        Set matches = new HashSet ();
        for (Iterator userIt = ( (Set) entry.getValue ()).iterator (); userIt.hasNext ();)
        {
          if (isMaxFixed && remaining >= max)
            break;

          UserSession user = (UserSession) userIt.next ();
          if (!user.isDormant ())
          {
            remaining++;
            matches.add (user);
          }
        }

        if (!matches.isEmpty ())
          loginNames.add (userLogonName);
      }
      return loginNames;
    }

    // Look for Login Name that are an exact match
    if (sessionsByLoginName.containsKey (logonName))
    {
      Set sessions = (Set) sessionsByLoginName.get (logonName);
      Set matches = new HashSet ();
      Iterator it = sessions.iterator ();
      while (it.hasNext ())
      {
        if (isMaxFixed && remaining >= max)
          break;

        UserSession us = (UserSession) it.next ();
        if (!us.isDormant ())
        {
          remaining++;
          matches.add (us);
        }
      }

      if (!matches.isEmpty ())
        loginNames.add (logonName);

      return loginNames;
    }

    // Look for Login Names that contain the specified mask.
    for (Iterator it = sessionsByLoginName.entrySet ().iterator (); it.hasNext ();)
    {
      if (isMaxFixed && remaining >= max)
        break;

      Map.Entry entry = (Map.Entry) it.next ();
      userLogonName = (String) entry.getKey ();

      if (userLogonName.indexOf (logonName) != -1)
      {

        Set sessions = (Set) entry.getValue ();
        Set matches = new HashSet ();
        Iterator it2 = sessions.iterator ();
        while (it2.hasNext ())
        {
          if (isMaxFixed && remaining >= max)
            break;

          UserSession us = (UserSession) it2.next ();
          if (!us.isDormant ())
          {
            remaining++;
            matches.add (us);
          }
        }

        if (!matches.isEmpty ())
          loginNames.add (userLogonName);
      }
    }

    return loginNames;
  }

  /**
   * The pool receives the session and the factory; no index changes until the restored session is
   * added.
   */
  public void addUserToRestore (UserSession usToRestore, SessionFactory factory)
  {
    restorationManager.restoreUser (usToRestore, factory);
  }

  /**
   * Each start must be paired with stopUserRestoration, or waitForUserRestorationComplete keeps
   * waiting.
   */
  public synchronized void startUserRestoration ()
  {
    userRestorationCount++;
  }

  public synchronized void stopUserRestoration ()
  {
    userRestorationCount--;
    // notifyAll wakes every waiter, and each rechecks the count in its loop.
    notifyAll ();
  }

  /**
   * Blocks until the running-restoration count is 0 or less, releasing the monitor while it waits.
   */
  public synchronized void waitForUserRestorationComplete () throws InterruptedException
  {
    while (userRestorationCount > 0)
    {
      wait ();
    }
  }

  private final void configureSessionIdFormat (Properties properties)
  {
    String value = null;
    Boolean useOldIdFormat = null;

    value = properties.getProperty ("UserSession.useOldIdFormat", "false");
    // Boolean parsing gives true only for "true" in any letter case; anything else, including the
    // "false" default, gives false.
    useOldIdFormat = new Boolean (value);

    UserSession.setUseOldIdGeneration (useOldIdFormat);
  }

  /**
   * Long.parseLong(null) throws NumberFormatException, so a missing timeout property also falls
   * back to 900. Plugins are not registered here; activate does that. instance is assigned last.
   */
  public void init (Properties props, Map config) throws ConfigurationException
  {
    String timeoutStr = props.getProperty ("UserManager.AssignedIp.idletimeout");

    try
    {
      assignedIpIdleTimeout = Long.parseLong (timeoutStr);
    }
    catch (NumberFormatException nfe)
    {
      assignedIpIdleTimeout = 900;
      errorLog.println ("Failed to get configurable assigned ip session idle timeout: [" + nfe + "]." +
        " Will use 900 secs.");
    }

    restorationManager.applyConfig (props);
    timePolicyManager.configure (props);

    configureSessionIdFormat (props);

    config.put (COMPONENT, this);
    instance = this;
  }

  /**
   * Repeats init's settings, and also rebuilds the plugin publishers from the new properties.
   */
  public void reconfigure (Properties props, Map config) throws ConfigurationException
  {
    String timeoutStr = props.getProperty ("UserManager.AssignedIp.idletimeout");

    try
    {
      assignedIpIdleTimeout = Long.parseLong (timeoutStr);
    }
    catch (NumberFormatException nfe)
    {
      assignedIpIdleTimeout = 900;
      errorLog.println ("Failed to get configurable assigned ip session idle timeout: [" + nfe + "]." +
        " Will use 900 secs.");
    }

    registerPlugins (props);

    restorationManager.applyConfig (props);
    timePolicyManager.configure (props);

    configureSessionIdFormat (props);
  }

  /**
   * Each call creates fresh publishers, so earlier registrations are dropped. Lists split on
   * commas and spaces, so "a, b" registers a and b. A plugin that fails to register is logged and
   * skipped, and the rest still register.
   */
  private final synchronized void registerPlugins (Properties props)
  {
    PluginManager pm = PluginManager.getInstance ();

    authEventPublisher = new AuthPluginEventPublisher (pm);
    trackingEventPublisher = new TrackingPluginEventPublisher (pm);
    subscriptionAuthEventPublisher = new AuthPluginEventPublisher (pm);

    String plugins = props.getProperty ("User.auth.plugins");
    debugLog.println ("User.auth.plugins=" + plugins);
    StringTokenizer pTokens = null;

    if (plugins != null)
    {
      pTokens = new StringTokenizer (plugins, ", ");
      while (pTokens.hasMoreTokens ())
      {
        String plugin = pTokens.nextToken ();
        try
        {
          authEventPublisher.register (plugin);
        }
        catch (Exception e)
        {
          errorLog.println ("Registration of plugin '" + plugin +
            "' failed [" + e + ']');
        }
      }

    }

    plugins = props.getProperty ("User.tracking.plugins");
    debugLog.println ("User.tracking.plugins=" + plugins);

    if (plugins != null)
    {
      pTokens = new StringTokenizer (plugins, ", ");
      while (pTokens.hasMoreTokens ())
      {
        String plugin = pTokens.nextToken ();
        try
        {
          trackingEventPublisher.register (plugin);
        }
        catch (Exception e)
        {
          errorLog.println ("Registration of plugin '" + plugin +
            "' failed [" + e + ']');
        }
      }

    }

    plugins = props.getProperty ("Subscription.auth.plugins");
    debugLog.println ("Subscription.auth.plugins=" + plugins);

    if (plugins != null)
    {
      pTokens = new StringTokenizer (plugins, ", ");
      while (pTokens.hasMoreTokens ())
      {
        String plugin = pTokens.nextToken ();
        try
        {
          subscriptionAuthEventPublisher.register (plugin);
        }
        catch (Exception e)
        {
          errorLog.println ("Registration of plugin '" + plugin +
            "' failed [" + e + ']');
        }
      }
      
    }
  }

  public void activate (Map config) throws ActivationException
  {
    registerPlugins (Main.theSystemProperties);

    // Register for router events
    RouterRegistry.getInstance ().registerListener (this);
  }

  /**
   * True once registerPlugins has run, i.e. after activate or reconfigure.
   */
  public boolean isActive ()
  {
    boolean active = false;
    if (authEventPublisher != null) {
      active = true;
    }
    return active;
  }

  public void shutdown (Map config)
  {
  }

  public String getName ()
  {
    return "User Manager";
  }

  /**
   * Null or empty router names and null sessions are ignored. The set prevents the same session
   * being queued twice for a router.
   */
  public synchronized void addExpiredOrScheduledSession (String vrName, UserSession us)
  {
    if (vrName == null || vrName.length () == 0)
      return;
    if (us == null)
      return;

    Set sessions = (Set) expiredOrScheduledSessions.get (vrName);
    if (sessions == null)
    {
      sessions = new HashSet ();
      expiredOrScheduledSessions.put (vrName, sessions);
    }
    sessions.add (us);
  }

  /**
   * Removes the set while locked and processes it without the lock. Sessions queued meanwhile go
   * into a new set that waits for the router's next operational event.
   */
  private final void restoreExpiredSessions (String vrName)
  {
    Set sessions;
    synchronized (this)
    {
      sessions = (Set) expiredOrScheduledSessions.remove (vrName);
    }
    if (sessions == null)
      return;
    for (UserSession us : (Set<UserSession>) sessions)
    {
      us.processExpiredOrScheduledSessions ();
    }
  }

  public synchronized boolean isRouterDormant (String vrName)
  {
    return dormantRouters.contains (vrName);
  }

  private final synchronized void setRouterDormant (String vrName, boolean dormant)
  {
    if (dormant)
      dormantRouters.add (vrName);
    else
      dormantRouters.remove (vrName);
  }

  /**
   * Counters start at 0 and all indexes empty. sessionsByDn is the only sorted index, as
   * getAllUsersFromDn needs.
   */
  private final void initFields ()
  {
    sessionsByIp = new HashMap ();
    sessionsByPap = new HashMap ();
    sessionsBySessionId = new HashMap ();
    sessionsByVr = new HashMap ();
    intfSessionsByDn = new HashMap ();
    sessionsByDn = new TreeMap ();
    sessionsByLoginName = new HashMap ();
    sessionsByPrimaryUser = new HashMap ();
    sessionsByTunnelKey = new HashMap ();
    restorationManager = new UserRestorationPool ();
    incompleteSessions = new HashSet ();
    loginCache = new MacCache ("UserRamCache");
    numberCurrentUsers = 0;
    numberUserLogins = 0;
    sessionsEstablishedCounts = new Hashtable ();
    numberUserLogouts = 0;
    sessionsRemovedCounts = new Hashtable ();
    userProfiles = new UserProfileManager ();
    timePolicyManager = new TimePolicyManager ();
    dormantRouters = new HashSet ();
    expiredOrScheduledSessions = new HashMap ();
    userRestorationCount = 0;
  }

  /**
   * All state is created here, so only init and activate remain before use.
   */
  public UserManager ()
  {
    initFields ();
  }
}

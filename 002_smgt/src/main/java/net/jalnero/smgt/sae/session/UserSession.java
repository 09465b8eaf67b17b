/*
 * Keeps the live state of one logged-in subscriber: its classification context, the loaded user
 * profile, the active service sessions keyed by qualified name, timers, background retry jobs and
 * RADIUS subscription filters. A new login runs the four-argument constructor and then start(),
 * which fixes the timeouts, publishes a start tracking event, stores a serialized snapshot in the
 * router driver and activates login services. A session rebuilt from that snapshot through the
 * no-argument constructor and readExternal runs init() instead, which reloads the profile, re-arms
 * the timers and checks the recovered service sessions. Service changes go through startService
 * and stopService, which hand transient router failures to background jobs; stop() tears
 * everything down and deletes the router state.
 */
package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import javax.naming.InvalidNameException;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.util.Base64;
import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.UserDataManager;
import net.jalnero.smgt.sae.dhcp.DhcpAuthEventImpl;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.plugin.StateSynchronizable;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.UserType;
import net.jalnero.smgt.sae.router.sim.SimRouterDriver;
import net.jalnero.smgt.sae.sae.SubscriberId;
import net.jalnero.smgt.sae.sae.TimedAddress;
import net.jalnero.smgt.sae.service.Scope;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceActivator;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.sysman.ThreadTime;
import net.jalnero.smgt.sae.user.AuthProfile;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.PersistentLoginProfile;
import net.jalnero.smgt.sae.user.ServiceProfile;
import net.jalnero.smgt.sae.user.SubscriberScheduleManager;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.user.UserProfileData;
import net.jalnero.smgt.sae.user.UserProfileTemplate;
import net.jalnero.smgt.sae.user.UserRestorationPool;
import net.jalnero.smgt.sae.user.UserSessionException;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.MacCache;
import net.jalnero.smgt.sae.util.SSG_Exception;
import net.jalnero.smgt.sae.util.SequenceGenerator;

/**
 * Externalizable makes writeExternal and readExternal the whole serialized form, and it needs the
 * public no-argument constructor; the same bytes are what getOpaqueState hands to the router
 * driver as this user's stored state.
 */
public class UserSession implements StateSynchronizable, RouterStateHolder, Externalizable
{                                                                              
   /**
    * The three writers share one name and differ only in their level byte; most debug output is
    * built only after isActive() returns true, so disabled debugging costs no string
    * concatenation.
    */
   private static final LogWriter debugLog = LogWriter.getLogWriter("UserSession", (byte) 10);
   private static final LogWriter infoLog = LogWriter.getLogWriter("UserSession", (byte) 20);
   private static final LogWriter errorLog = LogWriter.getLogWriter("UserSession", (byte) 50);

   static final long serialVersionUID = 646500667228536115L;

   /**
    * getLoginName returns this text when the context holds an empty login name, and
    * getUserRetailer compares against it to choose a DN-based retailer lookup instead of a
    * domain-based one.
    */
   public static final String UNKNOWN_LOGIN_NAME = "[None]";
   public static final InetAddress UNKNOWN_INET_ADDRESS = IpAddressUtil.UNKNOWN_INET_ADDRESS;
   public static final int UNKNOWN_IP_MASK = 0;
   public static final byte[] UNKNOWN_MAC = new byte[6];
   /**
    * Joins a service name and a session name into the label that keys backgroundJobs, as in
    * serviceName + delimiter + sessionName in scheduleBackgroundJob and removeBackgroundJob.
    */
   public static final char SESSION_NAME_DELIMITER = 30;	//ASCII 30 is RECORD SEPARATOR
   /**
    * Put in place of a null or empty session name by startService, stopService and
    * removeBackgroundJob, so those callers may omit the session name.
    */
   public static final String DEFAULT_SESSION_NAME = "default";
   
   /**
    * used only in the serialized form
    */
   public static final char FILTER_SUBSCRIPTIONS_DELIMITER = 31;	//ASCII 31 is UNIT SEPARATOR
   /**
    * writeUTF cannot carry null, so the serialized form writes "" for a missing filter and this
    * marker for a filter that is present but empty; readExternal maps them back. The difference
    * matters: a null filter lets every subscription through, an empty one filters all of them out.
    */
   private static final String EMPTY_FILTER_MARKER = "empty_filter\u001d";
   
   /**
    * Retry modes for startService and stopService: with NO_BACKGROUND_RETRY a failure is rethrown,
    * with ADD_BACKGROUND_RETRY a failure caused by a transient RouterException is queued as a
    * ServiceBackgroundJob and the call returns normally.
    */
   public static final int NO_BACKGROUND_RETRY = 0;
   public static final int ADD_BACKGROUND_RETRY = 1;
   
   /**
    * Static and shared by every user session; within this class it is only stored and returned.
    */
   private static String multipleSubscriptionDelimiter;
   
   
   /**
    * Chooses between the two id formats produced by createSessionId.
    */
   private static boolean useOldIdGeneration = false;
   
   
   /**
    * When the router driver reports this mode, getInterimAccountingMode consults a system property
    * to choose between polling and pushing.
    */
   private static final int POLLING_OR_PUSHING_MODE = 3;

   /**
    * JVM-wide statistics changed only through the synchronized static helpers below;
    * serviceSessionCount rises in startService and wasRestored and falls in removeSession and
    * wasDiscarded.
    */
   private static int serviceSessionCount = 0;
   private static int serviceActivationCount = 0;
   private static int serviceDeactivationCount = 0;

   /**
    * Set by the constructor or once through setPAP; its router name selects the driver in
    * getRouterDriver and its LCI id is written by writeExternal, so it must be set before the
    * session is serialized.
    */
   private SapLciBinding pap;
   /**
    * Filled only by readExternal from the serialized LCI id; it stays null on a freshly
    * constructed session.
    */
   private String papId;
   
   /**
    * This is the user name, user-ip, DHCP stuff, etc.
    */
   private UserClassificationContext userClassificationContext;
   
   /**
    * Null on a session rebuilt by readExternal until init() reloads it; init, stopSession,
    * getUserDn, getUserRetailer and wasDiscarded check for that case, while many other methods
    * dereference it directly and so need init() to have run.
    */
   private UserProfile ldapState;
   /**
    * Keys are qualified names built by ServiceSession.getServiceSessionName from subscription and
    * session name; ServiceManager.getBaseName and getSubscriptionName split them back apart
    * throughout this class.
    */
   protected Map theSessions;
   /**
    * Made a synchronized map by initFields; getAccounting fills it with the last non-null result
    * per qualified session name and removeSession drops the entry when the session ends.
    */
   protected Map latestAcct;
   
   /**
    * DN as read back from the serialized form; reloadUserProfile fetches the profile with it, and
    * getUserDn parses it while no profile is loaded.
    */
   private String userDnString;
   /**
    * Milliseconds since the epoch, set in start(); remaining session time and every duration
    * reported in tracking events are measured from it.
    */
   protected long theLoginTime;
   /**
    * Seconds from login; -1 means no session timeout, and the same -1 convention holds for
    * terminateTimeout and acctInterimTime.
    */
   protected int theSessionTimeout;
   
   
   /**
    * The smaller value between terminate timeout, if any, and session timeout.
    */
   private long effectiveSessionTimeout;
   
   /**
    * Number of seconds from login time until session terminate 
    */
   private long terminateTimeout;
   
   //maps session name -> attr map
   protected Map thePersistentSessions;
   
   /**
    * Replaced only by a non-empty "scheduledEvents" entry taken out of the persistent-sessions
    * map, so an empty stored entry keeps the map created by initFields.
    */
   private Map scheduledEvents;
   
   /**
    * Raw filter string (delimiter separated service names) that was set in the 
    * user classification context by RADIUS auth plug-in while the session was started.
    */
   protected String loadSubscriptions;
   /** 
    * Set of filtered service names.
    */
   private Set subscriptionFilter;
   
   
   /**
    * Raw filter string (delimiter separated service names) that was set in the 
    * user classification context by RADIUS auth plug-in while the session was started.
    * Subscriptions specified here will be automatically activated on login.
    */
   protected String autoSubscriptions;
   /** 
    * Set of subscription names that will be automatically activated on login.
    */
   private Set autoSubscriptionSet;
   
   
   
   /**
    * Handle returned by the router driver's storeState; updateState and removeState address the
    * stored snapshot through it, and updateStateHandle passes a new one on to every service
    * session.
    */
   private RouterSerializable stateHandle;
   
   
   /**
    * Each timer is created in start() or init() and stopped and nulled in releaseTimersAndJobs;
    * the assigned-IP idle timer runs only while an assigned-IP user has no service session.
    */
   private UserSessionJob assignedIpIdleTimer;
   private UserSessionJob interimAccountingTimer;
   private UserSessionJob sessionTimeoutTimer;

   /**
    * Taken from the constructor argument or generated by createSessionId, and used in
    * getSessionHandle, the XML dump and the serialized form.
    */
   private String radiusSessionId;
   /**
    * The constructor turns INTF_USER into STATICIP_USER when a user address is known; the type
    * decides idle timers, login and logout strategies and getKey.
    */
   private UserType userType;
   /**
    * Set by wasDiscarded; afterwards startService stops counting newly stored sessions in the
    * static statistics.
    */
   private boolean discarded;
   private Set properties;
   private List substitutions;
   private List substitutionStrings;
   private int acctInterimTime;
   /**
    * At most one ServiceBackgroundJob per service-and-session label; scheduleBackgroundJob refuses
    * a second one for the same label.
    */
   private Map backgroundJobs;
   /**
    * Deactivations queued by addExpiredSession; processExpiredOrScheduledSessions runs them with
    * reason 5 and then clears the set.
    */
   private Set expiredSessions;
   /**
    * Both flags mark a logout deferred by a dormant virtual router;
    * processExpiredOrScheduledSessions checks them before anything else.
    */
   private boolean pendingPortalLogout;
   private boolean pendingLogout;
   private Map scheduledServices;
   
   /** If true, stopping of this user session was already started. */
   private boolean loggingOut;
   
   /** If true, start() for this user session has not completed yet. */
   private boolean loggingIn;
   
   /** Known values: NONE = 0, POLLING = 1, PUSHING = 2; POLLING_OR_PUSHING = 3. */
   private int interimAccountingMode;

   /** Caches interim accounting mode configured via property
    *  (`AccountingMgr.user.interim.accounting.mode') for user accounting interim. */
   private int userInterimAccountingMode;
   
   /** Caches interim accounting mode configured via property
    *  (`AccountingMgr.interim.accounting.mode') for service session accounting interim. */
   private int globalInterimAccountingMode;
   
   /**
    * Declared volatile, yet both writes and the read in attemptToRecoverServiceSessions happen
    * under lock, so the flag and sessionFactory are seen together.
    */
   private volatile boolean backgroundRecoveryEnabled;
   
   private volatile SessionFactory sessionFactory;

   /** Synchronization object protecting sessionFactory and backgroundRecoveryEnabled */
   private Object lock;
   
   /**
    * Loaded from the profile attribute "accountingUserID" and serialized from version 3 on; an
    * empty string in the stream is read back as null.
    */
   private String accountingId;
   
   /** Accounting data passed to the stop tracking event. */
   private AccountingData2 finalAcctData;
   
   /**
    * Package-visible and only stored and returned here; it is not part of the serialized form.
    */
   Set authDeniedMessages;
   
   /**
    * Not synchronized; a non-null profile set here makes a later init() return at once without
    * restoring timers or sessions.
    */
   public void setLdapState(UserProfile ldapState)
   {
      this.ldapState = ldapState;
   }
   
   
   /**
    * The restoration pool permit is held for the directory fetch only, and the finally block hands
    * it back even when getUser throws, so a failed reload leaves the pool's count unchanged.
    */
   private final void reloadUserProfile() throws SSG_Exception
   {
      UserRestorationPool urp = UserManager.getInstance().getRestorationManager();
      urp.acquirePermit();
      try
      {
         this.ldapState = AccessManager.getAccessManager().getUserDB().getUser(this.userDnString);
      }finally
      {
         urp.releasePermit();
      }
   }
   
   /**
    * Package-private insert that skips every check startService makes: no filter, availability or
    * license check, no counter update and no change to the idle timer.
    */
   void addServiceSession(ServiceSession sess)
   {
      theSessions.put(sess.getQualifiedSessionName(), sess);
   }

   
   /**
    * Entry point for a session rebuilt from its serialized form. The order matters: the profile
    * must be loaded first because scopes, subscriptions and isUnauthenticated all read it; timers
    * and persistent data follow, then wasRestored counts the recovered sessions before the loop
    * below may remove some of them.
    */
   public synchronized void init() throws SSG_Exception
   {
      // Returning here makes a second call harmless and skips sessions that were built with a
      // profile by the four-argument constructor.
      if (this.ldapState != null) return;
      
      if (debugLog.isActive())
         debugLog.println("init of user@"+getUserIp().getHostAddress()+'/'+
               getUserDn());

      reloadUserProfile();
      // Registers the rebuilt session with UserManager only after the profile is available.
      UserManager.getInstance().addRestoredUser(this);
      
      //do the idle timer init here
      if (getUserType() == UserType.ASSIGNEDIP_USER && theSessions.isEmpty()){
         this.assignedIpIdleTimer = new AssignedIpIdleTimeoutUserJob(this);
         this.assignedIpIdleTimer.scheduleNext();
         if (debugLog.isActive()) debugLog.println("Started detection of session idle timeout for Assigned Ip session at "+getLoginName());
      }
      //start the session timer
      this.sessionTimeoutTimer = new SessionTimeoutUserJob(this);
      // Factor in the terminate time, if any, when computing the effective session timeout
      this.effectiveSessionTimeout = this.theSessionTimeout;
      // A non-negative terminateTimeout means a termination time was recorded. With
      // theSessionTimeout 3600 and terminateTimeout 600, effectiveSessionTimeout becomes 600; with
      // theSessionTimeout -1 it becomes 600 as well.
      if (terminateTimeout >= 0)
      {
         if (this.theSessionTimeout == -1)
            this.effectiveSessionTimeout = terminateTimeout;
         else
            this.effectiveSessionTimeout = Math.min(terminateTimeout, this.theSessionTimeout);
      }      
      // Unlike start(), time already spent since login is subtracted: timeout 3600 with 1000 s
      // elapsed gives 2600 s, scheduled as 2,600,000 ms; an overdue session is clamped to 0 and
      // fires at once.
      if(effectiveSessionTimeout >= 0)
      {
         long toTimeout = Math.max(0, getRemainingSessionTime());
         this.sessionTimeoutTimer.schedule(toTimeout * 1000L);
      }
      
      // The interim timer exists only when the user interim accounting mode resolves to polling
      // (1).
      if (isPollingInterimAccounting()){
         this.interimAccountingTimer = new InterimUserJob(this);
         this.interimAccountingTimer.scheduleNext();
      }
      
      UserDataManager ldapcm = AccessManager.getAccessManager().getUserDB();
      // Persistent sessions and delayed events come from the persistent-sessions subtree only when
      // the data manager is configured for it and the user is authenticated; a
      // DataManagerException is swallowed and cleanup still runs.
      if (ldapcm.loadFromPersistentSessionsSubtree() && !isUnauthenticated())
      {
          try{
              this.thePersistentSessions = ldapcm.getPersistentSessions(this);
              if (this.thePersistentSessions != null){
                  // Removing the "scheduledEvents" entry leaves only session-name keys in the map,
                  // which cleanPersistentSessions and the activate-on-login code expect.
                  Map schEvents = (Map) this.thePersistentSessions.remove("scheduledEvents"); 
                  if (!schEvents.isEmpty()) this.scheduledEvents = schEvents;
              }
              if ((this.scheduledEvents == null  || this.scheduledEvents.isEmpty())
                     && debugLog.isActive())
                  debugLog.println("No delayed events found for user "+getLoginName());
          }catch (DataManagerException dme){
              //ignore
          }
          cleanPersistentSessions();
          
          // Called after the persistent data has been loaded, so the time policy manager sees the
          // restored delayed events.
          UserManager.getInstance().getTimePolicyManager().expireEvents(this);
      }
      
      registerSubscriptionSchedules();      
      
      // Must run before the loop below, because stopService there can remove sessions and
      // decrement the counter that wasRestored has just raised.
      wasRestored();

      // Iterates over a copy of the keys because both the zombie removal and stopService change
      // theSessions while the loop runs.
      for (String key : new HashSet<String>(this.theSessions.keySet())){
          ServiceSession sess = getServiceSession(key);
          sess.postInit(sess);
          // A zombie session is simply dropped from the map, without deactivation and without
          // touching the counters.
          if (sess.isZombie())
          {
             if (debugLog.isActive())
                debugLog.println("Removing zombie service session: "+key+"from user: "+getLoginName());
             this.theSessions.remove(key);
          }
          else
          {
             //the user's active service sessions of a subscription that is gone are deactivated
             if (getSubscription(key) == null &&
                 (!isAggregateAttributesComplete(sess.getAttr()) || sess.getAttr().getRequireAggregateSubscription())
                )
             {
                 // Reached when no merged subscription exists for the session's base name and the
                 // session is either not a complete aggregate fragment or is a fragment whose
                 // attributes demand a subscription; a complete fragment that does not require one
                 // is kept.
                 if (debugLog.isActive()) debugLog.println("Recovered service session "+key+
                          " will be deactivated because user "+getLoginName()+
                          " is no longer subscribed to it.");
                 // Failures are ignored so one session cannot abort the restore; with
                 // ADD_BACKGROUND_RETRY a transient router error is turned into a background
                 // deactivation job.
                 try{                     
                     //reason 6, background retry with deactivation (action 1)
                     stopService(ServiceManager.getBaseName(key),
                           ServiceManager.getSubscriptionName(key),
                           6, ADD_BACKGROUND_RETRY, 1);
                 }catch (SSG_Exception ex){
                     //ignore
                 }
             }
          }
       }
       
      if (debugLog.isActive())
         debugLog.println("init done");
   }
   

   
   /**
    * One-time setter: a second call throws IllegalStateException; the binding is also handed to
    * the classification context so both refer to the same PAP.
    */
   public void setPAP(SapLciBinding pap)
   {
      if (this.pap!=null)
         throw new IllegalStateException("Re-Initialize PAP not supported");
      this.pap = pap;
      userClassificationContext.setPAP(pap);
   }
   
   public String getPAPId()
   {
      return papId;
   }
   
   // Starts the various timer jobs that belong to the UserSession. If storing the state in the
   // router driver fails, the user session is stopped and the RouterException is rethrown.
   public synchronized void start()
      throws SSG_Exception, UserSessionException, RouterException
   {
      // Login sequence for a new user: registration, timeouts and filters, a start tracking event,
      // the router snapshot, schedules and then activate-on-login services. Registering with
      // UserManager first means the stopSession called on a router failure below has an entry to
      // remove.
      UserManager.getInstance().add(this);
      this.theLoginTime = System.currentTimeMillis();
      // The classification context's value wins; its -1 falls back to the profile's session
      // timeout, which may itself be -1.
      this.theSessionTimeout = userClassificationContext.getSessionTimeout();
      if (this.theSessionTimeout == -1)
      {
         this.theSessionTimeout = ldapState.getSessionTimeout();
      }
      
      // Each apply call joins the new raw string onto any existing one and parses the combined
      // string again, so a null value from the context leaves the current filter unchanged.
      String loadSubs = userClassificationContext.getLoadSubscriptions();
      applyLoadSubscriptions(loadSubs);
      String autoSubs = userClassificationContext.getAutoSubscriptions();
      applyAutoSubscriptions(autoSubs);
      
      properties = userClassificationContext.getProperty();
      substitutionStrings = userClassificationContext.getSubstitution();
      // Parsing happens only for a non-empty list. Each parsed substitution is validated on its
      // own and dropped through the iterator when invalid; if the whole list cannot be parsed, the
      // parsed list is nulled and the raw strings are cleared, so writeExternal stores none.
      if(!substitutionStrings.isEmpty())
      {
         try{
            substitutions = SubstEngineFactory.anInstance().createSubstitutions(substitutionStrings);
            // Remove invalid substitutions
            Substitution subst = null;
            for (Iterator invalidSubstIter = substitutions.iterator(); invalidSubstIter.hasNext(); )
            {
                try{
                    subst = (Substitution) invalidSubstIter.next();
                    subst.validate();
                }  catch (SubstitutionFormatException sfe){
                    invalidSubstIter.remove();
                    errorLog.println("Invalid substitution ["+subst.toString()+"] was"+
                          " specified for using in the activation of service sessions"+
                          " of user "+getLoginName()+". The substitution was set by"+
                          " service auth plug-in, but will not be used.");
                }
            }            
         }catch (SubstitutionFormatException sfe){
            //This exception is thrown in case of unparsable substitution. 
            errorLog.println("Unparsable substitutions were specified for using"+
                  " in the activation of service sessions of user "+getLoginName()+"."+
                  " The substitutions were set by user auth plug-in, but will not be used.");
            substitutions = null; 
            this.substitutionStrings = new ArrayList();
         }
      }
      this.acctInterimTime = this.userClassificationContext.getAcctInterimTime();
      
      //do the idle timer init here
      if (getUserType() == UserType.ASSIGNEDIP_USER){
         this.assignedIpIdleTimer = new AssignedIpIdleTimeoutUserJob(this);
         this.assignedIpIdleTimer.scheduleNext();
         if (debugLog.isActive()){
             debugLog.println("Started detection of session idle timeout for Assigned Ip session at "+getLoginName());
         }
      }
      
      //user tracking start event.
      UserTrackingEvent utre = new UserTrackingEvent(this);
      // The event goes to the global publisher and then to the retailer's publisher; its session
      // timeout is read only after join().
      UserManager.getInstance().getTrackingEventPublisher().publishStartTrackingEvent(utre);
      if (ThreadTime.msgActive){
          ThreadTime.addMessage("login("+getLoginName()+") ");
      }
      
      UserPluginConfig upc = getUserRetailer();
      if (upc != null)
         upc.getTrackingPublisher().publishStartTrackingEvent(utre);
      
      utre.join();
      int uSessionTimeout = utre.getSessionTimeout();
      // A tracking listener may shorten the timeout but not lengthen it: current 3600 and event
      // 1800 give 1800, current -1 and event 1800 give 1800, while an event value of -1 or 7200
      // against 3600 changes nothing.
      if (uSessionTimeout > -1 && 
          (this.theSessionTimeout == -1 || uSessionTimeout < this.theSessionTimeout))
         this.theSessionTimeout = uSessionTimeout;
      
      // Check for termination time, if any
      this.effectiveSessionTimeout = this.theSessionTimeout;
      // The termination date becomes whole seconds from now, clamped at 0: a date 90 s ahead gives
      // terminateTimeout 90, and with theSessionTimeout 3600 effectiveSessionTimeout is min(90,
      // 3600) = 90.
      java.util.Date terminateDate = userClassificationContext.getTerminateTime();
      if(terminateDate!=null)
      {
         this.terminateTimeout = (terminateDate.getTime() - System.currentTimeMillis()) / 1000;
         if(terminateTimeout<0)
            terminateTimeout=0;
         
         if (this.theSessionTimeout == -1)
            this.effectiveSessionTimeout = terminateTimeout;
         else
            this.effectiveSessionTimeout = Math.min(terminateTimeout, this.theSessionTimeout);
      }

      this.sessionTimeoutTimer = new SessionTimeoutUserJob(this);
      // Nothing has elapsed since theLoginTime was set, so the full effective timeout is
      // scheduled; a negative value means no session timer is armed.
      if(effectiveSessionTimeout>=0)
         this.sessionTimeoutTimer.schedule(effectiveSessionTimeout*1000);
      
      if (isPollingInterimAccounting()){
         this.interimAccountingTimer = new InterimUserJob(this);
         this.interimAccountingTimer.scheduleNext();
      }

      try
      {
         // Must come after timeouts, filters and substitutions are final, because getOpaqueState
         // serializes them. On failure stopSession(9, false) undoes registration, timers and
         // services and publishes the stop event before the exception is rethrown; error code 9 is
         // logged at debug level, others at error level.
         storeStateInRouter();
      }catch (RouterException re)
      {
          stopSession(9, false);
          LogWriter lw;
          if (re.getErrorCode() == 9){
              lw = debugLog;
          }else{
              lw = errorLog;
          }
          lw.println("Login aborted: Failed to save UserSessionData to Router Driver"+
                     " for user "+getLoginName()+": "+re);
          throw re;
      }
      
      // Schedules are registered and executed only once the router holds the snapshot, so a failed
      // store leaves no schedule behind.
      registerSubscriptionSchedules();      
      
      AccessManager.getAccessManager().getSchedulesDB().executeSchedules(this);

      // isLoggingIn() reports true while the activate-on-login services are being started.
      this.loggingIn = true;
      startActivateOnLoginServices();
      this.loggingIn = false;
      
      UserManager.getInstance().getTimePolicyManager().expireEvents(this);
      
      
      if (debugLog.isActive())
         debugLog.println("Started user session for "+getLoginName()+
               " PAP "+pap+
               " StateHandle "+stateHandle);
   }
   
   // Stops timers and jobs, stops all currently active services, removes the user
   // and publishes the stop tracking event.
   private final void stopSession(int reason, boolean forcedStart)
   {
      // Without a loaded profile and without forcedStart, the method looks the user up by PAP and
      // then returns at the next test, so only a session with a profile or a forced stop goes on
      // to the teardown.
      if (this.ldapState == null && !forcedStart)
      {
          UserManager.getInstance().getByPAP(this.pap, true);
      }
      if (this.ldapState == null && !forcedStart) return;
      
      if (debugLog.isActive())
         debugLog.println("Stoping user session for user "+getLoginName()+
               " PAP: "+pap+
               " StateHandle: "+stateHandle);

      synchronized(this) {

    	  // Timers and jobs are released before the loggingOut test, so a second concurrent stop
    	  // still stops timers; the test then lets only the first caller stop services and publish
    	  // the stop event unless forcedStart is set.
    	  releaseTimersAndJobs();  
    	  
          //do not stop a second time if another thread already logs out this user
          if (!forcedStart && loggingOut) return;         
          
          loggingOut = true;
    	  
          // Service sessions are stopped before the user is removed from UserManager and before
          // the stop event, so their teardown still sees a registered user.
          stopAllServiceSessions(reason);
                  
          UserManager.getInstance().remove(this);
          
          //user tracking stop event
          UserTrackingEvent utre = new UserTrackingEvent(this, reason, (int)((System.currentTimeMillis() - theLoginTime)/1000), this.finalAcctData);
          // The duration is whole seconds since login: a login 90,500 ms ago reports 90.
          // finalAcctData, set earlier through setFinalAcctData, travels with the event.
          UserManager.getInstance().getTrackingEventPublisher().publishStopTrackingEvent(utre);
          UserPluginConfig upc = getUserRetailer();
          if (upc != null)
             upc.getTrackingPublisher().publishStopTrackingEvent(utre);
          
          utre.join();
          
          
          if (ThreadTime.msgActive){
              ThreadTime.addMessage("logout("+getLoginName()+") ");
          }
      }
      
      
      return;
   }
   
   public void stop(int acctTerminateCause)
   {
       // Delegates with forcedStart false, so a user already being logged out is not stopped
       // again.
       stop(acctTerminateCause, false);
   }

   /** 
    * Stops the user session and removes its state from the router driver.
    */
   public void stop(int acctTerminateCause, boolean forcedStart)
   {
      // Router state removal is tried even when stopSession returned early; a failure is only
      // logged, at debug level for error code 9 and at error level otherwise.
      stopSession(acctTerminateCause, forcedStart);
      try
      {
         getRouterDriver().removeState(this.stateHandle, null);
         if (debugLog.isActive())
            debugLog.println("Removed the state from the router driver for user "+getLoginName()+'.');
      }catch (RouterException ex)
      {
         LogWriter lw;
         if (ex.getErrorCode() == 9){
             lw = debugLog;
         }else{
             lw = errorLog;
         }
         lw.println("Failed to delete user session state from router for user "+getLoginName()+": "+ex);
      }
   }

   /** 
    * Remove a session without stopping it
    */
   public void remove (String remark)
   {
	   // Clears the service-session map without deactivating anything or adjusting the static
	   // counters, then publishes a synchronous stop event carrying reason 10 and the remark; any
	   // exception is logged together with this session's toString().
	   try{
		   theSessions.clear();
           UserTrackingEvent utre = new UserTrackingEvent(this, 
        		   										  10, 
        		   										  (int)((System.currentTimeMillis() - getLoginTime())/1000), 
        		   										  null);

           utre.setRemark(remark);
           UserManager.getInstance().getTrackingEventPublisher().publishSyncStopTrackingEvent(utre);
           UserPluginConfig upc = getUserRetailer();
           if (upc != null) {
              upc.getTrackingPublisher().publishSyncStopTrackingEvent(utre);
           }
	   }catch (Exception exc){
		   errorLog.println("Exception while sending stop event for the following valid UserSession (see stderr): "+exc+":\n"+this);
		   exc.printStackTrace();
	   }
   }

   /** Calls startService(subscriptionName, sessionName, attributes, retryMode, true). */
   public synchronized void startService(String subscriptionName, String sessionName, ServiceSessionAttributes attrs, int retryMode)
   throws ServiceSessionActionException{
       // Convenience overload that asks for a license on the new service session.
       startService(subscriptionName,sessionName,attrs,retryMode,true);
   }

   /**
    * Start a service for this user.
    * 
    * @param subscriptionName
    *           Name of the service to start for this user. 
    * @param sessionName
    *           Name of the session to use.
    * @param attrs
    * @param retryMode
    *           If value of this field is NO_BACKGROUND_RETRY, a failure to activate is thrown.
    *           If value of this field is ADD_BACKGROUND_RETRY and activation fails due to a transient
    *           router problem, background activation retry is performed; other failures are thrown.
    * @throws ServiceSessionActionException 
    */
   public synchronized void startService(String subscriptionName, String sessionName, 
                                         ServiceSessionAttributes attrs, int retryMode, boolean addLicense)
   throws ServiceSessionActionException
   {      
      // Ordered checks before activation: logout in progress, already active, not available,
      // filtered out, service not loaded, service not available for the user's scopes, and
      // aggregate fragment rules. Only the first three return silently; the later ones throw
      // ServiceSessionStateException.
      ServiceSession sess;
      
      if (sessionName == null || sessionName.length() == 0)
         sessionName = DEFAULT_SESSION_NAME;
            
      // A user being logged out accepts no new service sessions, and the caller receives no
      // exception.
      if (loggingOut){
          if (debugLog.isActive())
              debugLog.println("Starting service session "+
                      ServiceSession.getServiceSessionName(subscriptionName, sessionName)+" is aborted, "+
                      "the user "+getLoginName()+"is no longer active");
          return;
      }       

      if (debugLog.isActive())
         debugLog.println("Starting service session "+
                          ServiceSession.getServiceSessionName(subscriptionName, sessionName)+
                          " for user "+getLoginName()+
                          " PAP: "+pap+
                          " State Handle:"+stateHandle);

      // An active session makes this call a no-op; if a background deactivation (action 1) was
      // pending it is cancelled, which leaves the session running as the caller asked.
      if ((sess = getServiceSession(subscriptionName, sessionName)) != null)
      {
          //a pending background deactivation (action 1) is cancelled
          if (removeBackgroundJob(subscriptionName, sessionName, 1)){
              if (debugLog.isActive())
                  debugLog.println("Removed background service session deactivation"+
                          " for "+ServiceSession.getServiceSessionName(subscriptionName, sessionName)+
                          " and user "+getLoginName());

          }else{
              if (debugLog.isActive())
                  debugLog.println("Start service aborted: the service session "+
                          sess.getQualifiedSessionName()+" is already active for user "+getLoginName());
          }
          return;
      }
                  
      ServiceActivator sa = ServiceActivator.getInstance();
      // The session object is created before the availability test only so that the error message
      // can use its qualified name; it may be null.
      sess = sa.newSession(subscriptionName, this);
      
      if (!sa.isAvailable(subscriptionName, this))
      {
          if (sess != null){
              errorLog.println("Start service aborted: the service session "+
                                 sess.getQualifiedSessionName()+
                             " is not available for user "+getLoginName());
          }else{
              errorLog.println("Start service aborted: the service session "+subscriptionName+
                              " is not available for user "+getLoginName());
          }
          return;
      }
      
      if (subscriptionIsFilteredOut(subscriptionName))
      {
          errorLog.println("Start service aborted: the subscription "+
                           subscriptionName+" is filtered out for user "+getLoginName());
          throw new ServiceSessionStateException(
                  "Start service aborted: user "+getLoginName()+
                  " is subscribed to service "+subscriptionName+
                  ", but the subscription is filtered out by RADIUS Auth plug-in.",
                  0);
      }

      Service service = ServiceManager.getLoadedServiceManager().getService(subscriptionName);
      if (service == null)
      {
         errorLog.println("Start service aborted for user "+getLoginName()+
                          ": service for subscription "+subscriptionName+
                          " is not loaded to SAE");
         throw new ServiceSessionStateException(
         "Start service aborted for user "+getLoginName()+
         ": service for subscription "+subscriptionName+
         " is not loaded to SAE", 0);
      }
      
      if (!service.isCurrentlyAvailable(getScopes()))
      {
         errorLog.println("Start service aborted: the service "+
                          service.getName()+" is not currently available "+
                          "for user "+getLoginName());
         throw new ServiceSessionStateException(
         "Start service aborted: the service "+
         service.getName()+" is not currently available "+
         "for user "+getLoginName(), 0);         
      }
      
      
      // A complete set of aggregate attributes marks an aggregate fragment: a required
      // subscription is checked, a non-local fragment is wrapped in WrapperServiceSession, and no
      // license is asked for.
      if (isAggregateAttributesComplete(attrs))
      {
         if (attrs.getRequireAggregateSubscription() && 
            (getSubscription(subscriptionName) == null))
         {
            throw new ServiceSessionStateException("Start fragment service aborted: user "+getLoginName()+
            " has no subscription to "+subscriptionName+", .", 0);
         }
      
         if (!attrs.getAggregateFragmentIsLocal())
         {
            sess = new WrapperServiceSession(sess, attrs);
         }
         addLicense = false;
      }
      sess.setLicenseRequired(addLicense);
      
      try{
          // On failure with NO_BACKGROUND_RETRY the exception propagates. Otherwise only a
          // transient RouterException cause schedules a background activation; any other cause is
          // rethrown. In both handled cases the method returns before the session is stored, and
          // if a job already exists for the label nothing is logged.
          sess.activate(this, attrs, sessionName, sess);
      }catch (ServiceSessionStateException ssse)
      {
          if (retryMode == NO_BACKGROUND_RETRY) throw ssse;
          Exception containedEx = ssse.getContainedException();
          if (containedEx != null && containedEx instanceof RouterException &&
              ((RouterException)containedEx).isTransient())
          {
            //schedule a background activation (stop code 0, action 0)
            if (this.scheduleBackgroundJob(subscriptionName, sessionName, attrs,
                    0, 0))
            {
                infoLog.println("Failed to activate service "+subscriptionName+
                    " for user "+getLoginName()+": "+ssse
                                +". Will"+" perform background activation retry.");
            }  
          }else{
              throw ssse;
          }
          return;
      }
     

      // Emptiness is captured before the put so idle detection is switched off only when the first
      // service session arrives.
      boolean wasEmpty = theSessions.isEmpty();
      
      //do the idle timer stop here
      if (getUserType() == UserType.ASSIGNEDIP_USER && wasEmpty){
         this.assignedIpIdleTimer.schedule(-1);
         if (debugLog.isActive()) debugLog.println("Stop detection of session idle timeout for Assigned Ip session "+
                                                   getLoginName());
      }

      // put returns the previous value, so the counters move only when the qualified name was not
      // already in the map and the user session has not been discarded.
      if (theSessions.put(sess.getQualifiedSessionName(), sess) == null && !discarded)
      {
         incrementServiceSessionCount(1);
         incrementServiceActivations();
      }
      
   }
   

   /**
    * Checks that the six aggregate fields are present and that the fragment is not identified by
    * an address that is unknown. With all fields set, id type "IP" and user IP "unknown" the
    * result is false, because both comparisons ignore case.
    */
   private final boolean isAggregateAttributesComplete(ServiceSessionAttributes attrs)
   {
      boolean useAddrAsId = "ip".equalsIgnoreCase(attrs.getAggregateUserIdType());
      boolean unknownAddr = "Unknown".equalsIgnoreCase(attrs.getAggregateUserIp());
      
      boolean allAttrsPresent = ((attrs.getAggregateServiceName()!=null)&&
                                 (attrs.getAggregateSessionName()!=null)&&
                                 (attrs.getAggregateVr()!=null)&&
                                 (attrs.getAggregateSessionId()!=null)&&
                                 (attrs.getAggregateUserIdType()!=null)&&
                                 (attrs.getAggregateUserDn()!=null));

      return allAttrsPresent && !(useAddrAsId && unknownAddr);
   }
   
   /** Stops the service session with reason 1 and the given retry mode. */
   public synchronized void stopService(String subscriptionName, String sessionName, int retryMode) throws SSG_Exception
   {
       // Uses stop reason 1.
       stopService(subscriptionName, sessionName, 1, retryMode);
   }
   
   /**
    * Chooses the background action: 3 when no background retry is allowed, 1 otherwise.
    */
   public synchronized void stopService(String subscriptionName, String sessionName, int reason, 
                                        int retryMode) throws SSG_Exception
   {
       //action 3 without background retry, action 1 (deactivate) otherwise
       stopService(subscriptionName, sessionName, reason, retryMode, 
                   retryMode == NO_BACKGROUND_RETRY ? 3 : 1);
   }

   /**
    * Deactivates an active session; when none is active, cancels a pending background activation
    * or, failing that, a pending reactivation. The session removes itself from the map through its
    * own teardown; this method does not touch theSessions directly.
    */
   public synchronized void stopService(String subscriptionName, String sessionName, int reason,
                                        int retryMode, int action) throws SSG_Exception
   {      
      if (sessionName == null || sessionName.length() == 0)
         sessionName = DEFAULT_SESSION_NAME;
      
      if (debugLog.isActive())
         debugLog.println("Stopping service session "+
               ServiceSession.getServiceSessionName(subscriptionName, sessionName)+
               " for user "+getLoginName()+
               " PAP: "+pap+
               "  StateHandle: "+stateHandle);

      ServiceSession sess;
      // No active session: at most one pending job is cancelled, activation (0) being tried before
      // reactivation (2), and the method returns without an exception.
      if ((sess = getServiceSession(subscriptionName, sessionName)) == null)
      {
          //pending background activation (0) or reactivation (2) jobs are cancelled
          if (removeBackgroundJob(subscriptionName, sessionName, 0)){
              if (debugLog.isActive())
                  debugLog.println("Removed background service session activation"+
                          " for "+ServiceSession.getServiceSessionName(subscriptionName, sessionName)+
                          " and user "+getLoginName());
          }else if (removeBackgroundJob(subscriptionName, sessionName, 2)){
              if (debugLog.isActive())
                  debugLog.println("Removed background service session reactivation"+
                       " for "+ServiceSession.getServiceSessionName(subscriptionName, sessionName)+
                       " and user "+getLoginName());
          }else{
              debugLog.println("Stop service aborted: the service session "+
                               ServiceSession.getServiceSessionName(subscriptionName, sessionName)+
                               " is already inactive for user "+getLoginName());
          } 
          return;
      }
      
      
          try{
              // On failure the same retry rules as in startService apply; the background job gets
              // a clone of the session's attributes together with the reason and the chosen
              // action.
              sess.deactivate(reason);
          }catch (ServiceSessionActionException ssae)
          {
              if (retryMode == NO_BACKGROUND_RETRY) throw ssae;
              Exception containedEx = ssae.getContainedException(); 
              if ((containedEx != null) &&
                  containedEx instanceof RouterException &&
                  ((RouterException)containedEx).isTransient())
              {
                  if (scheduleBackgroundJob(subscriptionName, sessionName, sess.getAttrClone(), 
                                            reason, action))
                  {
                      infoLog.println("Failed to deactivate service "+subscriptionName+
                                      " for user "+getLoginName()+": "+ssae
                                      +". Will"+" perform background deactivation retry.");
                  }
              }else{
                  throw ssae;
              }
              return;
          }
   }
   
   
   /**
    * Package-private end-of-session bookkeeping: acts only when the name was present, drops cached
    * accounting, updates the counters and, for an assigned-IP user left with no sessions, restarts
    * idle detection, creating the timer again if releaseTimersAndJobs had nulled it.
    */
   synchronized void removeSession(String sessName)
   {
       if (theSessions.remove(sessName) != null)
       {
          if (debugLog.isActive()) debugLog.println("Removed service session "+sessName+" for user "+getLoginName());
          this.latestAcct.remove(sessName);
          decrementServiceSessionCount(1);
          incrementServiceDeactivations();
          
          if (getUserType() == UserType.ASSIGNEDIP_USER && theSessions.isEmpty()){
             if (this.assignedIpIdleTimer == null)
                this.assignedIpIdleTimer = new AssignedIpIdleTimeoutUserJob(this); 
             this.assignedIpIdleTimer.scheduleNext();
             if (debugLog.isActive()) debugLog.println("Started detection of session idle timeout for Assigned Ip session "+
                                                       getLoginName());
          }
       }
   }

   /**
    * Removes the service session from this user session without deactivating it
    * and removes its state.
    * 
    * @param sessName Qualified session name
    */
   public synchronized void removeAsInvalid(String sessName)
   {
      // Removes the session from the map without deactivation or counter changes and asks it to
      // remove its state on the router named by the PAP.
      ServiceSession sess = (ServiceSession)theSessions.remove(sessName);
      if (sess != null)
         sess.remove(this, this.getPAP().getRouterName(), null);
   }
   
   
   /**
    * Used by stopSession. Each key in a snapshot of the map is stopped with background retry. When
    * stopService throws, the session is removed locally instead: timers cancelled, counters
    * updated through removeSession, and ServiceManager told of the deactivation if the session had
    * been activated and a profile is loaded.
    */
   private final synchronized List stopAllServiceSessions(int reason)
   {
       if (debugLog.isActive())
           debugLog.println("Stopping all active service sessions for user "+getLoginName());

       //work on a copy of the keys, since stopService modifies theSessions
       List servStoppedList = new ArrayList();

       for (String key : new ArrayList<String>(theSessions.keySet()))
       {
          if (getServiceSession(key) != null)
          {
              try{
                  stopService(ServiceManager.getBaseName(key),
                              ServiceManager.getSubscriptionName(key),
                              reason, ADD_BACKGROUND_RETRY, 1);
              }catch (SSG_Exception ssgEx)
              {
                  ServiceSession sess = getServiceSession(key);
                  if (sess != null){
                      //remove the session
                      sess.cancelTimers();
                      removeSession(key);
                      if (getLdapState() != null){
                          if (sess.wasActivated()){
                              ServiceManager.getLoadedServiceManager().deactivateSession(key, this, false);
                          }
                      }
                      if (debugLog.isActive()) debugLog.println("Removed service session: "+key+
                                         "due to SSG_Exception while stopping all sessions");
                  }else{
                      if (debugLog.isActive()) debugLog.println("Got an SSG_Exception while stopping all sessions"+
                                                  " attempting to remove "+key+"but it was already gone");
                  }
              }
              // The key is recorded whether the stop succeeded, was queued for background retry or
              // ended in local removal.
              servStoppedList.add(key);
          }
     }
       
     if (debugLog.isActive())
           debugLog.println("Stopped all active service sessions for user "+getLoginName());
         
     return servStoppedList;
   }

   /**
    * Stop all  the sessions of a specific service type.
    * @param serviceName
    * @param reason
    * @param checkNeed if true, only sessions that need a restart are stopped, for reactivation
    * @return all the service sessions stopped in this step 
    */
   public synchronized List stopAllSessions(String serviceName, int reason,
                                   		                      boolean checkNeed)
   {
      // Keys are matched by base name, that is the subscription without session part. With
      // checkNeed only sessions whose needRestartService() is true are stopped, with action 2 so a
      // reactivation follows; wrapper sessions are flagged as reactivating first. Failures are
      // swallowed and the session is still returned.
      if (!checkNeed && debugLog.isActive())
         debugLog.println("Stopping all active services sessions of "+
                          "subscription "+serviceName+
                          " for user "+getLoginName());

	  List servSessions = new ArrayList();
      //action 2 (reactivate) when checking need, otherwise 1 (deactivate)
      final int action = checkNeed ? 2 : 1;
      
      for (String key: new HashSet<String>(theSessions.keySet()))
      {
          ServiceSession sess = getServiceSession(key);
          if (sess == null) continue; //may be removed already

          String keyBaseName = ServiceManager.getBaseName(key);
          if (!keyBaseName.equals(serviceName) || (checkNeed && !sess.needRestartService())){
              continue;
          }
         
          try{
              if(checkNeed && sess instanceof WrapperServiceSession){
                 sess.setReactivating(true);
              }
              stopService(keyBaseName, 
                          ServiceManager.getSubscriptionName(key), 
                          reason, ADD_BACKGROUND_RETRY, action);
          }catch (SSG_Exception ssgEx)
          {}
          servSessions.add(sess);
      }
      return servSessions;
   }
   
   
   public synchronized List stopAllSessions(String subscriptionName, int reason)
   {
       return stopAllSessions(subscriptionName, reason, false);
   }
   
   
   public synchronized List getAllSessions()
   {
      // Returns a copy, so callers may iterate while sessions are added or removed.
      return new ArrayList(theSessions.values());
   }
   
   /**
    * Besides the user's own sessions, returns the shared session behind each infrastructure
    * session, looking through a wrapper first. The set keeps a single entry for a shared session
    * reached from several sessions. A null shared session is left out.
    */
   public synchronized Collection getAllServiceSessions()
   {
      // Starting from the user's own sessions keeps them in the set; the loop below only adds
      // shared sessions on top.
      Set allServiceSessions = new HashSet();
      
      allServiceSessions.addAll(theSessions.values());
      
      for (ServiceSession sess : (Collection<ServiceSession>)theSessions.values())
      {
         if (sess.getWrappedServiceSession() != null)
            sess = sess.getWrappedServiceSession();
         if (sess instanceof InfrastructureServiceSession)
         {
            allServiceSessions.add(((InfrastructureServiceSession)sess).getSharedSession());
         }
      }
      // A HashSet holds at most one null, so this single remove drops every null shared session
      // that was added.
      allServiceSessions.remove(null);
      
      return allServiceSessions;
   }
   
   
   /**
    * Built like getAllServiceSessions; afterwards nulls and sessions flagged as secret are removed
    * through the iterator.
    */
   public synchronized Collection getAllNonSecretSessions()
   {
      Set allSS = new HashSet();
      
      
      allSS.addAll(theSessions.values());
      
      for (ServiceSession sess : (Collection<ServiceSession>)theSessions.values())
      {
         if (sess.getWrappedServiceSession() != null)
            sess = sess.getWrappedServiceSession();
         if (sess instanceof InfrastructureServiceSession)
         {
            allSS.add(((InfrastructureServiceSession)sess).getSharedSession());
         }
      }
      
      for (Iterator it = allSS.iterator(); it.hasNext(); )
      {
         ServiceSession sess = (ServiceSession) it.next();
         if (sess == null || sess.isSecretService()) it.remove();
      }
      
      return allSS;
   }
   
    
   public synchronized List getAllSessionNames()
   {
      // Returns a copy of the qualified session names.
      return new ArrayList(theSessions.keySet());
   }
   

   
   /**
    * Unsynchronized lookup that combines the two names into the qualified key first.
    */
   public ServiceSession getServiceSession(String serviceName, String sessionName)
   {
      String key = ServiceSession.getServiceSessionName(serviceName, sessionName);
        
      return (ServiceSession) theSessions.get(key);
   }
   
   public ServiceSession getServiceSession(String sessionName)
   {
      return (ServiceSession) theSessions.get(sessionName);
   }
   
   public synchronized List getServiceSessionsGivenSubscriptionName(String serviceName)
   {
       return getServiceSessionsGivenSubscriptionName(serviceName, false);
   }
   
   /**
    * Matches sessions whose base name equals the subscription name. With includeInfrastructure, an
    * infrastructure session, directly or inside a wrapper, is also added when its shared service
    * name equals the service name derived from the subscription; the user's own session is added,
    * not the shared one.
    */
   public synchronized List getServiceSessionsGivenSubscriptionName(String subscriptionName, boolean includeInfrastructure)
   {
      List l = new ArrayList();
      
      for (Iterator it = theSessions.entrySet().iterator(); it.hasNext(); )
      {
         Map.Entry entry = (Map.Entry) it.next();
         String key = entry.getKey().toString();
         ServiceSession sess = (ServiceSession) entry.getValue();
         
         if (ServiceManager.getBaseName(key).equals(subscriptionName))
            l.add(sess);
         else if (includeInfrastructure){
             InfrastructureServiceSession infraSess = null;
             
             if (sess instanceof InfrastructureServiceSession){
                 infraSess = (InfrastructureServiceSession)sess;
             }else if ((sess instanceof WrapperServiceSession) && (sess.getWrappedServiceSession() instanceof InfrastructureServiceSession)){
                 infraSess = (InfrastructureServiceSession)sess.getWrappedServiceSession();
             } 
             
             if (infraSess != null){
                 String topServiceName = infraSess.getSharedServiceName();
                 String sName = ServiceManager.getServiceName(subscriptionName);
                 if (topServiceName != null && topServiceName.equals(sName)){
                     l.add(sess);
                 }
             }
         }
      }
      
      return l;
   }
   
   
   public synchronized Collection getServiceSessionsGivenServiceName(String serviceName)
   {
       return getServiceSessionsGivenServiceName(serviceName, false);
   }
   
   /**
    * Matches by service name. Unlike the subscription variant, the infrastructure branch adds the
    * SharedSessionProxy behind the user's session rather than the user's session itself, and only
    * when that proxy is non-null.
    */
   public synchronized Collection getServiceSessionsGivenServiceName(String serviceName, boolean includeInfrastructure)
   {
      Set s = new HashSet();
      
      for (Iterator it = theSessions.entrySet().iterator(); it.hasNext(); )
      {
         Map.Entry entry = (Map.Entry) it.next();
         String key = entry.getKey().toString();
         ServiceSession sess = (ServiceSession) entry.getValue();
         
         if (ServiceManager.getServiceName(key).equals(serviceName))
            s.add(sess);
         else if (includeInfrastructure)
         {
             InfrastructureServiceSession infraSess = null;
             
             if (sess instanceof InfrastructureServiceSession){
                 infraSess = (InfrastructureServiceSession)sess;
             }else if ((sess instanceof WrapperServiceSession) && (sess.getWrappedServiceSession() instanceof InfrastructureServiceSession)){
                 infraSess = (InfrastructureServiceSession)sess.getWrappedServiceSession();
             } 
             
             if (infraSess != null){
                 String topServiceName = infraSess.getSharedServiceName();
                 if (topServiceName != null && topServiceName.equals(serviceName)){
                     SharedSessionProxy ssp = infraSess.getSharedSession();
                     if (ssp != null)
                        s.add(ssp);
                 }
             }
         }
      }
      
      return s;
   }
   
   
   public SortedSet getScopes()
   {
      // Returns null without a profile. Otherwise the scopes configured for the user's virtual
      // router are added to the set the profile returns; scope names that do not resolve are
      // skipped.
      if (ldapState == null) return null;
      
      SortedSet retval = ldapState.getScopes();
      List vrScopes = AccessManager.getAccessManager().getLoadedScopes().getScopeDnsForVr(userClassificationContext.getVirtualRouterName());
      if (vrScopes != null)
      {
         Scope s;
         for (Iterator it = vrScopes.iterator(); it.hasNext(); )
         {
            String vrScopeName = (String) it.next();
            s = AccessManager.getAccessManager().getLoadedScopes().getScope(vrScopeName);
            if (s != null)
               retval.add(s);
         }
      }
      
      return retval;
   }

    public AccountingData2 getAccounting(String servAndSessionName) throws RouterException, ServiceSessionActionException
    {
        // Throws when the session is not active; a non-null result is cached in latestAcct, where
        // getLatestAccounting finds it later.
        ServiceSession sess = getServiceSession(servAndSessionName);
        
        if (sess == null)
            throw new RouterException("Failed to get accounting for user "+getLoginName()+
                                      " and service "+servAndSessionName+
                                      "; the service session is not currently active for this user.");
        
        AccountingData2 acct = sess.getAccountingData();
        
        if (acct != null)
           this.latestAcct.put(servAndSessionName, acct);
        
        return acct;
    }
    

   /**
    * @return Returns the PAP.
    */
    public SapLciBinding getPAP()
    {
        return pap;
    }
    
   
   public byte[] getOpaqueState()
   {
       // Serializes this object through writeExternal into a byte array, gzip-compressed when
       // Main.isCompressSerializedData() is true. close() must come before toByteArray so the
       // compressed stream writes out its remaining data; an IOException is logged and null
       // returned.
       ByteArrayOutputStream baos = new ByteArrayOutputStream();
       ObjectOutput oos;
       try
       {
           if (Main.isCompressSerializedData()){
               oos = new OptimizedObjectOutputStream(new GZIPOutputStream(baos));
           }else{
               oos = new OptimizedObjectOutputStream(baos);
           }
        
           oos.writeObject(this);
           oos.close();
           return baos.toByteArray();
       }catch (IOException e)
       {
           errorLog.println("Could not create UserSessionData: "+e);
       }
       return null;
   }
   
   
    public String getLoginName()
    {
        String str = userClassificationContext.getLoginName();
    	// An empty login name in the context is reported as UNKNOWN_LOGIN_NAME.
    	return str.length() > 0 ? str : UNKNOWN_LOGIN_NAME;
    }
   
    public PersistentLoginProfile getLoginRegistration(String domainName)
    {
        // The password is taken from the "userPassword" attribute bytes, decoded with the platform
        // default charset, or "" when missing; the raw load and auto subscription strings are
        // carried along.
        byte[] passwdBytes = (byte[]) ldapState.getAttrib("userPassword");
        String passwdStr = passwdBytes == null ? "" : new String(passwdBytes);
    	return new PersistentLoginProfile(DhcpUtil.parseMacAddress(userClassificationContext.getMacAddress()),
                                          userClassificationContext.getLoginName(), 
                            			  passwdStr, 
                    					  userClassificationContext.getVirtualRouterName(),
                    					  userClassificationContext.getInterfaceName(),
                    					  domainName,
                    					  ldapState.getUserDn().toString(),
                    					  this.loadSubscriptions,
                    					  this.autoSubscriptions);
    }
    
    
	public long getLoginTime()
	{
	  	return this.theLoginTime;
	}
	
	public Date getDateLoginTime(){
	    return (new Date(this.theLoginTime));
	}
	
	public UserProfile getLdapState()
	{
		return this.ldapState;
	}
	
    public UserProfile getNonSecretLdapState()
    {
       // Copies the subscriptions into a new Hashtable so the removals below leave the profile's
       // own map intact. Entries whose service has field "isVisible" equal to "true" for the
       // current scopes are removed; the user counts are copied onto the new profile.
       Map subscriptions = new Hashtable(ldapState.getSubscriptions());
       Service s;
       for (Iterator serviceNameIterator = subscriptions.keySet().iterator(); serviceNameIterator.hasNext();)
       {
           s = ServiceManager.getLoadedServiceManager().
                              getService(ServiceManager.getServiceName((String)serviceNameIterator.next()));
           if ((s != null)&&
        		   "true".equalsIgnoreCase((String)s.getFieldByScopes("isVisible", getScopes())))
               serviceNameIterator.remove();
       }
       UserProfile retVal = new 
       				  UserProfile(ldapState.getUserDn(), 
       						  	  ldapState.getAttributes(), 
       						  	  subscriptions,
       						  	  ldapState.getSchedules(),
       						  	  ldapState.getImplicitIspServiceName(),
       						  	  ldapState.getParent());
       retVal.setNumberOfUsers(ldapState.getNumberOfUsers());
       retVal.setNumberOfLoggedUsers(ldapState.getNumberOfLoggedUsers());
       
       return retVal;
    }
    
    
	public synchronized Set getPersistentSessionNames(String sName)
	{
	    // Returns only the session-name part of each persistent key whose base name equals the
	    // argument.
	    HashSet activeNames = new HashSet();
	    Object key;
	    if (thePersistentSessions != null)
	    {
		    for (Iterator it = thePersistentSessions.keySet().iterator(); it.hasNext(); )
		    {
		       key = it.next();
		       String sessName = key.toString();
		       if (ServiceManager.getBaseName(sessName).equals(sName))
		          activeNames.add(ServiceManager.getSubscriptionName(sessName));
		    }
	    }
	    return activeNames;
		
	}
	
   /**
    * 
    * @param sName Generic service name for which the persistent sessions should be fetched.
    * @return The persistent session names of the user for a given service name. 
    *         The returned set contains fully qualified persistent session names. 
    */
   public synchronized Set getPersistentNames(String sName)
   {
       // Compares the service name of each persistent key with the argument and keeps the full
       // key.
       HashSet activeNames = new HashSet();
       String appendageSessionName;
       if (thePersistentSessions != null)
       {
           for (Iterator it = thePersistentSessions.keySet().iterator(); it.hasNext(); )
           {
               appendageSessionName = (String) it.next();
               if (ServiceManager.getServiceName(appendageSessionName).equals(sName))
                   activeNames.add(appendageSessionName);
           }
       }
       return activeNames;
   }
   
   public synchronized Map getPersistentSession(String name)
   {
      // Null either when no persistent sessions are loaded or when the name is unknown.
      if (thePersistentSessions == null) return null;
      
      return (Map) thePersistentSessions.get(name);
   }
   
   
   
   /**
    * Adds a persistent session for the user.
    * @param sessionInfo
    */
   public synchronized void addPersistentSession (Map sessionInfo)
   {
	   // The caller's map is changed: its "serviceName" entry is removed. The session is stored
	   // only when the service is loaded, currently available and subscribed; a new inner map
	   // replaces any earlier entry of the same name, and the remaining entries are copied into
	   // it.
	   if (sessionInfo == null){
	       if (debugLog.isActive())
	           debugLog.println("Add persistent session aborted for user "+
	                   getLoginName()+": no parameters specified.");
	       return;
	   }
	   
	   String serviceSessName = (String)sessionInfo.get("serviceName"); 
	   if (serviceSessName == null){
	       if (debugLog.isActive())
	           debugLog.println("Add persistent session aborted for user "+
	                   getLoginName()+": service session name is not specified.");
	       return;
	   }
	   sessionInfo.remove("serviceName");
	   
	   Service s = ServiceManager.getLoadedServiceManager().getService(serviceSessName);
	   if (s == null || !s.isCurrentlyAvailable(getScopes())){
	       if (debugLog.isActive())
	           debugLog.println("Add persistent session aborted for user "+
	                   getLoginName()+" and service session name "+
	                   serviceSessName+": service is not available from user's current location." );
	       return;
	       
	   }
       
      if (getSubscription(serviceSessName)==null)
      {
         if (debugLog.isActive())
            debugLog.println("Add persistent session aborted for user "+getLoginName()+
               " and service session name "+serviceSessName+
               ": user is not subscribed to the service.");
         return;
      }
      
      
      if (thePersistentSessions == null)
         thePersistentSessions = new HashMap();
      
      HashMap thePersistentSessionMap = new HashMap ();
      thePersistentSessions.put(serviceSessName, thePersistentSessionMap);
      
      for (Iterator it = sessionInfo.keySet().iterator(); it.hasNext(); )
      {
         String key = (String) it.next();
          thePersistentSessionMap.put(key, sessionInfo.get(key));
      }
      
        
   }
   
   
    public synchronized void removePersistentSession (String servSessionName)
    {
        // Null, empty names and an unloaded persistent map are ignored silently.
        if (servSessionName == null || servSessionName.length() == 0 || thePersistentSessions ==  null){
            return;
        }
        thePersistentSessions.remove(servSessionName);
    }
	public String getRadiusSessionId() {
		return radiusSessionId;
	}
	
	public String[] getRadiusClass()
	{
	    // Copies the context's class list into a new array on each call.
	    List rc = userClassificationContext.getRadiusClass();
	    String[] rcStr = new String[rc.size()];
	    rc.toArray(rcStr);
		return rcStr;
	}

	public UserClassificationContext getUcc() {
		return userClassificationContext;
	}

	public long getSessionTimeout() {
		return this.theSessionTimeout;
	}
	 /**
	  * Values below 0 and interface users are ignored. The new value applies only when there is no
	  * timeout yet or it is below the remaining time, and it counts from login: timeout 3600 after
	  * 1000 s leaves 2600; setting 1800 stores 1800 and reschedules the timer to 1800 - 1000 = 800
	  * s, or 800,000 ms. The new state is written to the router, and a failure is only logged.
	  */
	 public synchronized void setSessionTimeout(int sessionTimeout) {
	     if (sessionTimeout <= -1) return;
	     
	     if (getUserType() == UserType.INTF_USER) return;
	      int remainingTime = this.getRemainingSessionTime();

           if(this.theSessionTimeout == -1 || sessionTimeout < remainingTime)
	      {
	         this.theSessionTimeout = sessionTimeout;
	            
	         if (this.theSessionTimeout >= 0) 
	            this.sessionTimeoutTimer.schedule(this.getRemainingSessionTime() * 1000L);

	         if (debugLog.isActive()) debugLog.println("Set session timeout for user "+
	                                                   this.getLoginName()+'.');
         
	         try{
	            updateStateInRouter();
	         }catch (RouterException ex){
	             LogWriter lw;
	             if (ex.getErrorCode() == 9){
	                 lw = debugLog;
	             }else{
	                 lw = errorLog;
	             }
	             lw.println("Failed to save user session state for user "+getLoginName()
	                        +" in the router driver when user session timeout was modified: "+ex);
	         }
	      }
	   }
	 
	 /**
	  * Raw set of session timeout value to the internal timer.
	  * @param timeout timeout in seconds
	  */
	 public synchronized void updateSessionTimeout(int timeout){
       // Reschedules the timer directly: theSessionTimeout and the router snapshot stay as they
       // were, values below -1 and interface users are ignored.
       if (timeout < -1) return;
       
       if (getUserType() == UserType.INTF_USER) return; 
       sessionTimeoutTimer.schedule(timeout * 1000L);
	 }

	public int getRemainingSessionTime() {
      // Returns -1 when neither limit is set; otherwise the smaller set limit minus whole seconds
      // since login, clamped at 0. Timeout 3600, no termination time and 4000 s elapsed: 3600 -
      // 4000 = -400, returned as 0.
      if (this.theSessionTimeout == -1 && this.terminateTimeout == -1) return -1;
      int retVal = (int) (
                     Math.min(
                        this.theSessionTimeout<0 ? Long.MAX_VALUE : this.theSessionTimeout,
                        this.terminateTimeout<0 ? Long.MAX_VALUE : this.terminateTimeout)
                         - (System.currentTimeMillis() - this.theLoginTime)/1000);
      if (retVal<0) retVal = 0;
      return retVal;
	}
	
   public AccountingData2 getLatestAccounting(String servName)
   {
       // Returns only what getAccounting cached; null when nothing was fetched since the session
       // started.
       return (AccountingData2) latestAcct.get(servName);
   }
   
   public String[] getReplyMessages() {
      List replyMessageList = userClassificationContext.getReplyMessages();
	   // Copies the context's reply messages into a new array.
	   String[] retVal = new String[replyMessageList.size()];
      replyMessageList.toArray(retVal);
	   return retVal;
   }
   
   public synchronized void wasDiscarded()
   {
      // Lowers the global count by the number of sessions only when a profile is loaded; the flags
      // set next make later startService calls return silently and stop counting.
      if (getLdapState() != null)
         decrementServiceSessionCount(theSessions.size());
      discarded = true;
      loggingOut = true;
      // Cancels, marks as discarded and removes each service session, telling ServiceManager for
      // those that had been activated; the router driver is then notified and a
      // RouterDriverException is ignored.
      updateServiceCounter(false);
      
      releaseTimersAndJobs();
      
      try {
         getRouterDriver().sessionDiscarded(this.pap);
     } catch (RouterDriverException e) {
        //ignore
     }
   }

   public synchronized void wasRestored()
   {
      // Counts the recovered sessions and registers each one with ServiceManager as activated.
      incrementServiceSessionCount(theSessions.size());
      
      this.updateServiceCounter(true);
   }


/**
 * Not synchronized itself; it is called from the synchronized block of stopSession and from
 * synchronized wasDiscarded. Timers are stopped and nulled, every background job is stopped and
 * removed, time policy events are disabled and subscription schedules removed.
 */
private final void releaseTimersAndJobs() {
    if (this.sessionTimeoutTimer != null)
    {
       this.sessionTimeoutTimer.stop();
       this.sessionTimeoutTimer = null;
    }
    
    if (this.interimAccountingTimer != null)
    {
       this.interimAccountingTimer.stop();
       this.interimAccountingTimer = null;
    }

    if (getUserType() == UserType.ASSIGNEDIP_USER && this.assignedIpIdleTimer != null){
       this.assignedIpIdleTimer.stop();
       if (debugLog.isActive())
          debugLog.println("Stop detection of session idle timeout for "+
                "Assigned Ip session "+getLoginName());
       this.assignedIpIdleTimer = null;
    }
    
    Iterator jobsIt = this.backgroundJobs.values().iterator();
    while (jobsIt.hasNext()){
        ((ServiceBackgroundJob)jobsIt.next()).stop();
        jobsIt.remove();
    }
    
    UserManager.getInstance().getTimePolicyManager().disableSessionEvents(this);
    
    AccessManager.getAccessManager().getSubscSchedulesMgr().removeAllSchedules(this);
}
   
   
	public synchronized Set getActiveSubscriptionNames(String serviceName)
	{
		Set activeNames = new HashSet();
        // The argument is reduced to its service name first, and the base names of matching active
        // sessions are returned; a null or empty argument gives an empty set.
        if (serviceName == null || serviceName.length() == 0) return activeNames;
        String sName = ServiceManager.getServiceName(serviceName);
		for (Iterator it = this.theSessions.keySet().iterator(); it.hasNext(); )
		{
			String sessName = (String) it.next();
			if (ServiceManager.getServiceName(sessName).equals(sName))
				activeNames.add(ServiceManager.getBaseName(sessName));
		}
		return activeNames;
	}
	
    public synchronized Set getAllSubscriptionsAffectedByServiceChange(String serviceName)
    {
        // Asks each active session whether the named service affects it and collects their
        // subscription names.
        Set subscriptionsAffected = new HashSet();
        if (serviceName == null || serviceName.length() == 0){
            return subscriptionsAffected;
        }
        String sName = ServiceManager.getServiceName(serviceName);
		for (Iterator it = this.theSessions.values().iterator(); it.hasNext(); )
		{
			ServiceSession ss = (ServiceSession) it.next();
			if (ss.isAffectedByServiceChange(sName)){
			    subscriptionsAffected.add(ss.getSubscriptionName());
			}
		}
        return subscriptionsAffected;
    }
	
	public synchronized Set getActiveSubscriptionNames()
	{
		// Base names of all active sessions, with duplicate subscriptions collapsed by the set.
		HashSet activeNames = new HashSet();
		for (Iterator it = theSessions.keySet().iterator(); it.hasNext(); )
		{
			String sessName = it.next().toString();
			activeNames.add(ServiceManager.getBaseName(sessName));
		}
		return activeNames;
	}
	
	public synchronized Set getActiveServiceNames()
	{
	    return getActiveServiceNames(false);
	}
	
	/**
	 * Adds the service name of each active key. With includeInfrastructure, the shared service
	 * name is added as well, but only for a shared session that exists and is neither zombie nor
	 * discarded.
	 */
	public synchronized Set getActiveServiceNames(boolean includeInfrastructure)
	{
		Set activeNames = new HashSet();
		for (Iterator it = theSessions.entrySet().iterator(); it.hasNext(); )
		{
	        Map.Entry entry = (Map.Entry) it.next();
	        String key = entry.getKey().toString();
		    ServiceSession sess = (ServiceSession) entry.getValue();
			
            String sessName = ServiceManager.getServiceName(key);
			if (sessName != null && sessName.length() != 0) activeNames.add(sessName);
			
			if (includeInfrastructure){
			    InfrastructureServiceSession infraSess = null;
			    
			    if (sess instanceof InfrastructureServiceSession){
			        infraSess = (InfrastructureServiceSession)sess;
			    }else if ((sess instanceof WrapperServiceSession) && (sess.getWrappedServiceSession() instanceof InfrastructureServiceSession)){
			        infraSess = (InfrastructureServiceSession)sess.getWrappedServiceSession();
			    } 
			    
			    if (infraSess != null){
			        SharedSessionProxy ssp = infraSess.getSharedSession();
			        //only if the shared session is alive
			        if (ssp != null && !ssp.isZombie() && !ssp.isDiscarded()){
			            String topServiceName = infraSess.getSharedServiceName();
			            if (topServiceName != null && topServiceName.length() != 0) 
			                activeNames.add(topServiceName);
			        }
			    }
			}
		}
		return activeNames;
	}
	
    /** 
     * @param serviceName
     *      the subscribed service to fetch subscriptions under
     * @param mergedSubscription
     *      true if merged subscriptions should be searched, otherwise just subscriptions
     * @param applyRadiusFilter
     *      true if RADIUS filter applied by auth plug-in should also be applied
     */
	   public synchronized Set getSubscriptionNames(String serviceName, boolean mergedSubscription, boolean applyRadiusFilter)
	   {
	      // Picks one of four maps according to the two flags, filtering through filter() when
	      // asked, and keeps the subscriptions whose service is loaded and whose service name
	      // equals the argument.
	      Set retVal = new HashSet();
	      if (serviceName == null || serviceName.length() == 0) return retVal;
	      
	      Map subs;
	      if (mergedSubscription)
	      {
	         if (applyRadiusFilter)
	         {
	            subs = filter (ldapState.getMergedSubscriptions());
	         }else{
	            subs = ldapState.getMergedSubscriptions();
	         }
	      }else{
	         if (applyRadiusFilter)
	         {
	            subs = filter (ldapState.getSubscriptions());
	         }else{
	            subs = ldapState.getSubscriptions();
	         }
	      }
	      String subscriptionName;
	      String serviceNameFromSubscription;
	      Service s;
	      for (Iterator itSubscriptions = subs.keySet().iterator(); itSubscriptions.hasNext(); )
	      {
	         subscriptionName = (String) itSubscriptions.next();
	         s = ServiceManager.getLoadedServiceManager().getService(subscriptionName);
	         serviceNameFromSubscription = ServiceManager.getServiceName(subscriptionName);
	         if (s!= null && serviceName.equals(serviceNameFromSubscription))
	            retVal.add(subscriptionName);
	      }
	      return retVal;
	   }
	   
	 public synchronized Set getSessionNames(String subscriptionName)
	{
	 	// Returns the session-name parts of active keys whose base name equals the subscription.
	 	Set activeNames = new HashSet();
        if (subscriptionName == null || subscriptionName.length() == 0) return activeNames;
	 	for (Iterator it = this.theSessions.keySet().iterator(); it.hasNext(); )
	 	{
	 		String sessName = (String) it.next();
			if (ServiceManager.getBaseName(sessName).equals(subscriptionName))
				activeNames.add(ServiceManager.getSubscriptionName(sessName));
	 	}
	 	return activeNames;
	}
	
	/** 
    * @param subscriptionName Subscription, possibly including a session name
	 * @return the merged subscription of the user for the base name, 
	 *         <code>null</code> if there is none.
	 */
	public ServiceProfile getSubscription(String subscriptionName)
	{
        // Strips the session part so "subscription plus session" and the bare subscription resolve
        // alike; needs a loaded profile.
        String baseName = ServiceManager.getBaseName(subscriptionName);

		return (ServiceProfile) ldapState.getMergedSubscriptions().get(baseName);
	}
	
	public static void setMultipleSubscriptionDelimiter(String delim)
	{
	   // Static setter shared by every user session; no synchronization.
	   multipleSubscriptionDelimiter = delim;
	}
	
	public static void setUseOldIdGeneration(boolean b)
	{
	    useOldIdGeneration = b;
	}
	
	public static String getMultipleSubscriptionDelimiter()
	{
	   return multipleSubscriptionDelimiter;
	}
    

    public String getLoadSubscriptions()
    {
        return loadSubscriptions;
    }
    
    public String getAutoSubscriptions()
    {
        return autoSubscriptions;
    }

	public InetAddress getUserIp()
	{
		return userClassificationContext.getUserIp();
	}

	public UserType getUserType()
	{
	   return this.userType;
	}

	public DN getUserDn()
	{
	   // Prefers the loaded profile's DN; otherwise parses userDnString, returning null when it is
	   // missing or not a valid name.
	   if (ldapState != null)
	      return ldapState.getUserDn();
	   
	   if (userDnString != null)
		  try {
			return new DN(userDnString);
		  } catch (InvalidNameException e) {
			return null;
		  }
		else
		  return null;
	}

   public boolean isUnauthenticated()
   {
      // Needs a loaded profile.
      return ldapState.isUnauthenticated();
   }
	
   /**
    * Gets a list of all the service subscriptions available to the user.
    * @return
    */
   public synchronized Set getAvailableServiceNames()
   {
      // Copies the filtered merged subscriptions so removals do not reach the profile, then keeps
      // those whose "sspState" is SUBSCRIBED and whose service is loaded and available in the
      // user's scopes. Persistent session names are added afterwards without the RADIUS filter,
      // provided they are loaded, subscribed and available.
      Map servRecords = new HashMap(filter (ldapState.getMergedSubscriptions()));
      Map.Entry servRecord;
      String sName;
      Service s;
      ServiceProfile sProfile;
      SortedSet userScopes = getScopes();
      for (Iterator servIt = servRecords.entrySet().iterator(); servIt.hasNext();)
      {
         servRecord = (Map.Entry)servIt.next();
         sName = (String)servRecord.getKey();
         sProfile = (ServiceProfile)servRecord.getValue();
         if ((!"SUBSCRIBED".equalsIgnoreCase((String)sProfile.getAttribute("sspState"))) ||
             ((s = ServiceManager.getLoadedServiceManager().getService(sName))==null) ||
             !s.isCurrentlyAvailable(userScopes))
            servIt.remove();
      }
      Set availableServices = new HashSet();
      String persServName;

      if (this.thePersistentSessions != null)
          for (Iterator persIt = thePersistentSessions.keySet().iterator(); persIt.hasNext();)
          {
              persServName = (String)persIt.next();
              if (((s = ServiceManager.getLoadedServiceManager().getService(persServName))!=null) && 
                  (getSubscription(persServName) != null) && s.isCurrentlyAvailable(userScopes))
                  availableServices.add(persServName);
          }
      availableServices.addAll(servRecords.keySet());
      return availableServices;
   }
   
   public Map getScheduledEvents(){
       // Returns the internal map itself, not a copy.
       return scheduledEvents;
   }
   

   public LoginStrategy createPortalLoginRequest(String loginName, String password){
       // Interface users get a StaticIpLogin built from their address; other types log in through
       // the portal request.
       if (this.userType == UserType.INTF_USER)
          return new StaticIpLogin(this.getUserIp(), loginName, password);
       else
          return new PortalLoginRequest(this, loginName, password);
   }

   public LogoutRequest createPortalLogoutRequest(int reason){
       // For a dormant virtual router and reason 5 the logout is deferred: the flag is set,
       // UserManager is told to revisit this session, and null is returned.
       // processExpiredOrScheduledSessions later calls this method again with reason 5.
       if (isDormant() && 5 == reason){
           this.pendingPortalLogout = true;
           UserManager.getInstance().addExpiredOrScheduledSession(getUcc().getVirtualRouterName(), this);
           if (debugLog.isActive())
               debugLog.println("Received request to logout user ["+getLoginName()+"]."+
                       " User session is currently from a dormant virtual router."+
                       " Will mark this session as expired.");
           return null;
       }
       if (this.userType == UserType.INTF_USER)
          return new StaticIpLogoutJob(this);
       else
          return new UnauthenticatedSessionStarter(this, reason);
   }
   
   public LogoutRequest createLogoutRequest(int reason){
       // Same deferral as createPortalLogoutRequest, but for reason 6 and the pendingLogout flag.
       if (isDormant() && 6 == reason){
           this.pendingLogout = true;
           UserManager.getInstance().addExpiredOrScheduledSession(getUcc().getVirtualRouterName(), this);
           if (debugLog.isActive())
               debugLog.println("Received request to logout user ["+getLoginName()+"]."+
                       " User session is currently from a dormant virtual router."+
                       " Will mark this session as 'session with user profile not available'.");
           return null;
       }
       if (this.userType == UserType.INTF_USER)
          return new SessionActionJob(this, reason);
       else
          return new UnauthenticatedSessionStarter(this, reason);
   }
   
   
   
   public static String createSessionId(String userName)
   {
       // The old form is "<userName>:<current millis>:<counter>"; the new form is Base64 of the
       // sequence generator's bytes and does not contain the user name.
       if (useOldIdGeneration){
           return (new StringBuffer()).append(userName).append(':').append(System.currentTimeMillis()).append(':').append(SequenceGenerator.getInstance().nextCounter()).toString();
       }else{
           return Base64.encode(SequenceGenerator.getInstance().toBytes());
       }
   }

    /**
     * Apply filter: only those subscriptions whose names are contained in the filter 
     * set by auth plug-in of RADIUS session are included in the returned map.
     * If no filter is set, the given map is returned.
     * @param subscriptions Map to be filtered.
     * @return
     */
    public synchronized Map filter (Map subscriptions)
    {
       // A null filter returns the argument map itself, an empty filter returns an empty map, and
       // otherwise only keys named in the filter survive: filter {a, b} over keys {a, c} yields
       // {a}. Keys are matched exactly.
       Map retVal = new HashMap();

       if (subscriptionFilter == null)
          return subscriptions;
       if (subscriptionFilter.isEmpty())
          return retVal;

       for (Iterator it = subscriptionFilter.iterator(); it.hasNext();)
       {
          String servName = (String) it.next();
          if (subscriptions.containsKey(servName))
             retVal.put(servName, subscriptions.get(servName));
       }
       return retVal;
    }

   protected void authenticatePublicIp(String userName, String password,DhcpProfile ctx) throws RouterException
   {
        // Builds a DHCP authorization event from the PAP's context, MAC address and DHCP options,
        // finds the retailer by domain and router, publishes the event and waits on join().
        // Authorization is denied when no retailer is found or the event is not authorized.
        String domainName = LoginNameParser.getInstance().parseDomainName(userName);
        if (debugLog.isActive())
            debugLog.println("authenticatePublicIp: loginName="+userName+", domainName="+domainName+';');
        DhcpAuthEventImpl dhcpAuthEvent = new DhcpAuthEventImpl(
                                 pap.getClassificationContext(),
                                 ctx,
                                 DhcpUtil.parseMacAddress(pap.getLci().getMacAddress()),
                                 new DhcpPacketImpl(pap.getLci().getDhcpOptions()),
                                 userName,
                                 domainName,
                                 password);

        UserPluginConfig upc = 
           AccessManager.getAccessManager().getUserDB().getRetailer(dhcpAuthEvent.getDomain(), 
                                                                    dhcpAuthEvent.getRouterName());
        if (debugLog.isActive()) debugLog.println("retailer="+upc);
        if (upc != null){
           dhcpAuthEvent.setRetailerDn(upc.getDn().toString());
           upc.getDhcpAuthPublisher().publishAuthorizeEvent(dhcpAuthEvent);
           dhcpAuthEvent.join();
        }
        
        if (upc == null || !dhcpAuthEvent.isAuthorized())
        {
            throw new RouterException("Authorization denied");
        }
   }
   /**
    * Authenticates an ADDRESS_USER, caches the authentication profile for its MAC address
    * and discards the PAP.
    * 
    * @param userName the name we are using to authenticate the user
    * @param password the password we are using to authenticate the user
    * @throws RouterException  
    */
   public synchronized void grantPublicIp(String userName, String password) throws RouterException
   {
      // Only address users may use this; after authorization an AuthProfile is cached under the
      // MAC string and the PAP is discarded on the router. Other user types get a RouterException.
      if (this.userType == UserType.ADDRESS_USER)
      {
          authenticatePublicIp(userName, password, new DhcpProfile());
         
         MacCache mCache = DhcpManager.getInstance().getCache();
         AuthProfile authProfile = new AuthProfile(DhcpUtil.parseMacAddress(pap.getLci().getMacAddress()),
                                                   userName,
                                                   password,
                                                   pap.getRouterName(),
                                                   pap.getClassificationContext().getInterfaceName(),
                                                   "");
         mCache.put(pap.getLci().getMacAddress(), authProfile);
         
         getRouterDriver().discardPAP(pap, null);
         
         return;
      }
        
      throw new RouterException("grantPublicIp can only be used for ADDRESS_USERS");
   }
   
   public synchronized void grantPublicIp(String userName, String password, 
		      						      DhcpProfile ctx) throws RouterException
   {
      if (this.userType == UserType.ADDRESS_USER)
      {
         // Same flow as the two-argument variant, but the given DHCP profile is authorized and
         // cached inside a CachedDhcpProfile.
         authenticatePublicIp(userName, password, ctx);
         
         MacCache mCache = DhcpManager.getInstance().getCache();
         CachedDhcpProfile cdp = 
            new CachedDhcpProfile(DhcpUtil.parseMacAddress(pap.getLci().getMacAddress()), 
                              pap.getRouterName(), 
                              pap.getClassificationContext().getInterfaceName(), 
                              "", ctx);
         mCache.put(pap.getLci().getMacAddress(), cdp);
         
         getRouterDriver().discardPAP(pap, null);
         
         return;
      }
        
      throw new RouterException("grantPublicIp can only be used for ADDRESS_USERS");
   }

   public synchronized void revokePublicIp() throws RouterException {
      if (this.userType == UserType.ADDRESS_USER){
         // Address users only; the PAP is discarded without any authorization step.
         getRouterDriver().discardPAP(pap, null);
         return;
      }

   	  throw new RouterException("revokePublicIp can only be used for ADDRESS_USERS");
   }
   
    public RouterSerializable getStateHandle() {
        return stateHandle;
    }
    
	public void setStateHandle(RouterSerializable stateHandle) {
		this.stateHandle = stateHandle;
	}
   
   private final void storeStateInRouter() throws RouterException
   {
       RouterDriver rd = getRouterDriver();
       // Stores a fresh snapshot and replaces the handle with the one the driver returns.
       this.stateHandle = rd.storeState(getOpaqueState(), null);
   }
   
	public void setAuthDeniedMessages(Set authDeniedMessages) {
		this.authDeniedMessages = authDeniedMessages;
	}
	
	public Set getAuthDeniedMessages() {
		return authDeniedMessages;
	}
	
   public Set getProperties()
   {
       return properties;
   }
   
       
   public int getAcctInterimTime()
   {
       return acctInterimTime;
   }
   
   public List getSubstitutions()
   {
       // Read-only view; null when no substitutions were given or their parsing failed.
       if (substitutions == null) return null;
       return Collections.unmodifiableList(substitutions);
   }
   
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
   {
       // The outer stream holds a version int, a length int and a payload of that length. Reading
       // the whole payload into an array and parsing it with its own stream keeps any trailing
       // fields inside the payload, away from the outer stream. The no-argument constructor has
       // already run initFields, so every collection exists.
       int serStructVersion = in.readInt();
       int dataSize = in.readInt();
       byte[] data = new byte[dataSize];
       in.readFully(data);
       in = new OptimizedObjectInputStream(new ByteArrayInputStream(data));
         
       if (serStructVersion>=1)
       {
           this.userDnString = in.readUTF();
           this.theLoginTime = in.readLong();
           this.radiusSessionId = in.readUTF();
           this.userType = UserType.getById(in.readShort());
           this.theSessionTimeout = in.readInt();
           this.loadSubscriptions = in.readUTF();
           // Reverses encodeLoadSubscriptions: "" becomes null (no filter) and the marker becomes
           // "" (empty filter).
           if ("".equals(loadSubscriptions)) loadSubscriptions = null;
           else if (EMPTY_FILTER_MARKER.equals(loadSubscriptions)) loadSubscriptions = "";
           this.autoSubscriptions = in.readUTF();
           if ("".equals(autoSubscriptions)) autoSubscriptions = null;
           else if (EMPTY_FILTER_MARKER.equals(autoSubscriptions)) autoSubscriptions = "";
           // The sets are rebuilt from the restored raw strings, so subscriptionIsFilteredOut and
           // filter behave as before serialization.
           this.subscriptionFilter = parseSubscriptionSet(loadSubscriptions);
           this.autoSubscriptionSet = parseSubscriptionSet(autoSubscriptions);
           this.userClassificationContext = (UserClassificationContext)in.readObject();
           this.papId = in.readUTF();
       }
       // Defaults for version 1 data, which has none of the fields below: empty properties, no
       // substitutions, and -1 for terminate timeout and interim time.
       this.properties = new HashSet();
       this.substitutionStrings = new ArrayList();
       this.substitutions = null;
       this.terminateTimeout = -1;
       this.acctInterimTime = -1;
       // Version 2 adds count-prefixed properties and substitution strings, followed by terminate
       // timeout and interim time. If the substitutions no longer parse, the raw strings are kept
       // but substitutions stays null.
       if (serStructVersion >= 2){
           int propLength = in.readInt();
           String val;
           for (int i=0;i<propLength;i++)
           {
               val = in.readUTF();
               properties.add(val);
           }    
           
           int subLength = in.readInt();
           if (subLength > 0){
              String[] substitutionStrings = new String[subLength];
              for (int i=0;i<subLength;i++)
              {
                  substitutionStrings[i] = in.readUTF();
                  this.substitutionStrings.add(substitutionStrings[i]);
              }
              try{
                  this.substitutions = SubstEngineFactory.anInstance().createSubstitutions(substitutionStrings);
              }catch (SubstitutionFormatException sfe){
                  if (debugLog.isActive())
                     debugLog.println("Could not restore substitutions set by user"+
                              " auth plug-in: "+sfe+"."+
                              " Will not use them when activating service sessions.");
              }
           }
           this.terminateTimeout = in.readLong();
           this.acctInterimTime = in.readInt();
       }
       
       // Version 3 adds the accounting id, written as "" when null.
       if (serStructVersion >= 3){
           this.accountingId = in.readUTF();
           if (this.accountingId.length() == 0)
              this.accountingId = null;
       }
       
       
       in.close();
   }
    
    public void writeExternal(ObjectOutput out) throws IOException
    {
        // Fields are written in the exact order readExternal reads them; an added field needs a
        // new version number here and a matching guarded read there.
        int serStructVersion = 3;
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutput subOut = new OptimizedObjectOutputStream(baos);
        // Writes the profile's DN when loaded, otherwise the DN string read earlier, so a session
        // that never ran init() can be serialized again.
        subOut.writeUTF(this.ldapState==null?this.userDnString:this.ldapState.getUserDn().toString());
        subOut.writeLong(this.theLoginTime);
        subOut.writeUTF(this.radiusSessionId);
        subOut.writeShort(this.userType.getId());
        subOut.writeInt(this.theSessionTimeout);
        subOut.writeUTF(encodeLoadSubscriptions());
        subOut.writeUTF(encodeAutoSubscriptions());
        subOut.writeObject(this.userClassificationContext);
        subOut.writeUTF(this.pap.getLciId());
        
        // Null and empty collections both write a count of 0, which readExternal reads back as
        // empty.
        if ((properties == null) || properties.isEmpty()){
            subOut.writeInt(0);
        }else{
            subOut.writeInt(properties.size());
            for (Iterator it = properties.iterator(); it.hasNext();)
            {
                String nextProp = (String) it.next();
                subOut.writeUTF(nextProp);
            }
        }
        
        if ((this.substitutionStrings == null) || (this.substitutionStrings.isEmpty())){
             subOut.writeInt(0);
        }else{
            subOut.writeInt(substitutionStrings.size());
            for (Iterator it = substitutionStrings.iterator(); it.hasNext();)
            {
                String nextSub = (String) it.next();
                subOut.writeUTF(nextSub);
            }
        }
        subOut.writeLong(this.terminateTimeout);
        subOut.writeInt(this.acctInterimTime);
        if (this.accountingId == null){
            subOut.writeUTF("");
        }else{
            subOut.writeUTF(this.accountingId);
        }
        
        
        // The inner stream is closed first so its buffered data reaches baos before size and bytes
        // are taken for the length prefix.
        subOut.close();
        out.writeInt(serStructVersion);
        out.writeInt(baos.size());
        out.write(baos.toByteArray());
    }
    
    public boolean pushInterimUpdate(AccountingData2 adata)
    {
        // Publishes only when the system property "AccountingMgr.user.interim.accounting.running"
        // is "true" and the user mode resolves to pushing (2); the result tells whether an event
        // was published.
        if (!"true".equalsIgnoreCase(Main.theSystemProperties.getProperty("AccountingMgr.user.interim.accounting.running"))){
            if (debugLog.isActive())
               debugLog.println("Executing `pushInterimUpdate':"+
                     " user interim accounting is turned off."+
                     " Will not publish interim tracking event for user "+
                     getLoginName()+'.');
            return false;
        }
        
        if (!isPushInterimAccounting()){
           if (debugLog.isActive())
              debugLog.println("Executing `pushInterimUpdate':"+
                    " user interim accounting mode is not"+
                    " `push mode'."+
                    " Will not publish interim tracking event for user "+
                    getLoginName()+'.');
           return false;
        }        
        if (debugLog.isActive())
           debugLog.println("Executing `pushInterimUpdate' for user "+getLoginName()+'.');
                    
        boolean success = false;
        UserTrackingEvent interimUEvent = publishInterimEvent(adata);
        if (interimUEvent != null){
           success = true;
        }
        return success;
    }
    
    public UserTrackingEvent interimUpdate()
    {
        // Publishes without accounting data; returns null when the router is dormant.
        return publishInterimEvent((AccountingData2)null);
    }
    
    private final UserTrackingEvent publishInterimEvent(AccountingData2 adata)
    {
        // Dormant routers get no interim events. After join(), the timeout carried by the event
        // goes through setSessionTimeout, which ignores -1 and only shortens the current timeout.
        if (isDormant()){
            if (debugLog.isActive())
                debugLog.println("Will ignore request to publish user interim event for "+getLoginName()+
                        " because this user session is currently from a dormant virtual router: "+getUcc().getVirtualRouterName());
            return null;
        }
        
        UserTrackingEvent utre = new
           UserTrackingEvent(this, (int)((System.currentTimeMillis() - getLoginTime())/1000), adata);
                     
        UserManager.getInstance().getTrackingEventPublisher().publishInterimTrackingEvent(utre);
        UserPluginConfig upc = getUserRetailer();
        if (upc != null){
           upc.getTrackingPublisher().publishInterimTrackingEvent(utre);
        }  
        
        utre.join();
        setSessionTimeout(utre.getSessionTimeout());
        
        return utre;
    }
    
    public SubscriberId getKey()
    {
      SubscriberId retVal = new SubscriberId();
      // Non-interface users are keyed by address text plus login time, interface users by DN.
      if (this.userType != UserType.INTF_USER)
         retVal.address(new TimedAddress(getUserIp().getHostAddress(), theLoginTime));
      else
         retVal.dn(ldapState.getUserDn().toString());
      return retVal;
    }
    
    public synchronized Set getOnlyInheritedSubscriptionNames(String serviceName)
    {
        Set activeNames = new HashSet();
        // Looks only at inherited subscriptions, matched by service name.
        if (serviceName == null || serviceName.length() == 0) return activeNames;
        
        for (Iterator it = ldapState.getInheritedSubscriptions().keySet().iterator(); it.hasNext(); )
        {
            String subscriptionName = (String) it.next();
            if (ServiceManager.getServiceName(subscriptionName).equals(serviceName))
                activeNames.add(subscriptionName);
        }
        
        return activeNames;
    }    
    
    public synchronized void startActivateOnLoginServices()
    {
        // Starts non-persistent available services marked for login first, then persistent
        // sessions with their stored attributes. Persistent data is reloaded here the same way
        // init() loads it.
        if (debugLog.isActive())
            debugLog.println("Starting activate-on-login services for user "+getLoginName());
        Set availServices = getAvailableServiceNames(); 
        boolean authRequired;

        UserDataManager ldapcm = AccessManager.getAccessManager().getUserDB();
        if (ldapcm.loadFromPersistentSessionsSubtree() && !isUnauthenticated())
        {
            try{
                this.thePersistentSessions = ldapcm.getPersistentSessions(this);
                if (this.thePersistentSessions != null){
                    Map schEvents = (Map) this.thePersistentSessions.remove("scheduledEvents"); 
                    if (!schEvents.isEmpty()) this.scheduledEvents = schEvents;
                }
            }catch (DataManagerException dme)   {
                if (debugLog.isActive())
                    debugLog.println("Failed to retreive persistent service sessions"+
                                     " or scheduled events from ldap cache"+
                                     " for user "+getLoginName()+" :"+dme);
            }
        }
        if ((this.scheduledEvents == null  || this.scheduledEvents.isEmpty())
           && debugLog.isActive())
            debugLog.println("No delayed events found for user "+getLoginName());
        cleanPersistentSessions();
        
        //persistent sessions are activated separately below
        if (this.thePersistentSessions != null)
           for (String fullName : (Set<String>) thePersistentSessions.keySet())
           {
              if (availServices.contains(fullName))
                 availServices.remove(fullName);
           }
        
        // Get service subscription objects
        SortedSet availSubscriptions = new TreeSet();
        // The TreeSet orders subscriptions by ServiceProfile's natural ordering, which sets the
        // activation order.
        for (Iterator nameIt = availServices.iterator(); nameIt.hasNext();)
           availSubscriptions.add(getSubscription((String)nameIt.next()));
        
        
        SortedSet userScopes = getScopes();
        Service service;
        ServiceProfile subscription;
        String sName;
        for (Iterator it = availSubscriptions.iterator(); it.hasNext();)
        {
           subscription = (ServiceProfile)it.next();
           sName = (String)subscription.getAttribute("serviceName");
           service = ServiceManager.getLoadedServiceManager().getService(sName);
           // A service qualifies when its subscription says ACTIVATE_ON_LOGIN, the service is
           // permanent for the user's scopes, or it appears in the RADIUS auto subscriptions;
           // services that require authentication are skipped with an error.
           if ("ACTIVATE_ON_LOGIN".equalsIgnoreCase((String)subscription.getAttribute("sspAction")) ||
               "true".equalsIgnoreCase((String)service.getFieldByScopes("permanent", userScopes)) ||
               ((autoSubscriptionSet != null) && autoSubscriptionSet.contains(sName)))
           {
              authRequired = "true".equalsIgnoreCase((String)service.getFieldByScopes("authenticationRequired", userScopes));
              if (authRequired)
              {
                  errorLog.println("Service "+sName+" can not be activated on login because "+
                  "it requires authentication.");
                  continue;
              }

              // Each failure is logged and the loop goes on; a transient router error has already
              // been turned into a background activation by startService.
              try
              {
                  startService(sName, UserSession.DEFAULT_SESSION_NAME,
                               new ServiceSessionAttributes(), ADD_BACKGROUND_RETRY);
                  if (debugLog.isActive())
                  debugLog.println("Activated-on-login (or triggered background activation of)"+
                                    " service "+sName+" for "+getLoginName());
              }catch (ServiceSessionStateException re){
                  infoLog.println("Failed to activate-on-login service "+sName+" for user "+
                      getLoginName()+": "+re);
              }catch (ServiceSessionConfigException ce){
                  infoLog.println("Failed to activate-on-login service "+sName+" for user "+
                          getLoginName()+", since mutex group blocked this activation: "+ce);
              }catch (SSG_Exception ssge){
                  errorLog.println("Failed to activate-on-login service "+sName+" for user "+
                                   getLoginName()+": "+ssge);
              }
           }
           
        }
        
        if (this.thePersistentSessions == null) return;
       
        HashMap persistentSessMap;
        ServiceSessionAttributes attrs;
        for (Iterator it = thePersistentSessions.entrySet().iterator(); it.hasNext(); )
        {            
           Map.Entry entry = (Map.Entry) it.next();
           String key = entry.getKey().toString();
           service = ServiceManager.getLoadedServiceManager().getService(key);
           String serviceName = ServiceManager.getBaseName(key);
           String subscriptionName = ServiceManager.getSubscriptionName(key);
           
           persistentSessMap = (HashMap) entry.getValue();
           
           // A persistent session is started only when its own stored "sspAction" is
           // ACTIVATE_ON_LOGIN and its service is available; the key supplies both subscription
           // and session name.
           if ("ACTIVATE_ON_LOGIN".equalsIgnoreCase((String)persistentSessMap.get("sspAction"))&&
                 service.isCurrentlyAvailable(userScopes))
           {
               attrs = attributesFromMap(persistentSessMap);
              try{
                  startService(serviceName, subscriptionName, attrs, ADD_BACKGROUND_RETRY);
                  if (debugLog.isActive())
                  debugLog.println("Activated-on-login (or triggered background activation of)"+
                                    " persistent session "+key+" for "+getLoginName());
              }catch (ServiceSessionStateException re){
                  infoLog.println("Failed to activate-on-login persistent session "+key+
                              " for user "+getLoginName()+": "+re);
              }catch (ServiceSessionConfigException ce){
                  infoLog.println("Failed to activate-on-login persistent session "+key+" for user "+
                          getLoginName()+", since mutex group blocked this activation: "+ce);
              }catch (SSG_Exception ssge){
                  errorLog.println("Failed to activate-on-login persistent session "+key+
                                   " for user "+getLoginName()+": "+ssge);
              }
          }         
       }
    }
    
    private final ServiceSessionAttributes attributesFromMap(Map persistentSessionMap)
    {
        // Numeric entries are stored as strings; negatives leave the attribute unset, so "600"
        // sets an interim time of 600 and "-1" sets none. A non-numeric string makes the Integer
        // constructor throw NumberFormatException. Empty tag and quota strings are skipped.
        ServiceSessionAttributes attrs = new ServiceSessionAttributes();
        Object val;
        
        if ((val=persistentSessionMap.get("interimTime")) != null)
        {
           Integer intMap = new Integer((String)val);
           if (intMap.intValue()>-1)
              attrs.setInterimTime(intMap);
        }
                
        if (((val=persistentSessionMap.get("sessionTag"))!=null) && (((String)val).length() > 0))
          attrs.setSessionTag(val.toString());
           
        if ((val=persistentSessionMap.get("sessionTimeout")) != null)
        {
           Integer intMap = new Integer((String)val);
           if (intMap.intValue()>-1)
              attrs.setSessionTimeout(intMap);
        }
        if (((val=persistentSessionMap.get("sessionVolumeQuota"))!=null) && (((String)val).length() > 0))
           attrs.setSessionVolumeQuota(val.toString());
        
        List substitutions = (java.util.List)persistentSessionMap.get("substitutions"); 
        if ((substitutions != null) && (substitutions.size()>0))
           attrs.setSubstitutions(substitutions);
        
        if ((val=persistentSessionMap.get("upStreamBandwidth")) != null)
        {
           Integer intMap = new Integer((String)val);
           if (intMap.intValue()>-1)
              attrs.setUpStreamBandwidth(intMap);
        }
        if ((val=persistentSessionMap.get("downStreamBandwidth")) != null)
        {
           Integer intMap = new Integer((String)val);
           if (intMap.intValue()>-1)
              attrs.setDownStreamBandwidth(intMap);
        }
        
        return attrs;
    }
    
    private final synchronized void cleanPersistentSessions()
    {
       // Entries for unloaded services are dropped from memory only; entries without a
       // subscription, or marked activate-on-login for a service that requires authentication, are
       // also deleted from the directory, with a failure only logged.
       if (thePersistentSessions == null) return;
             
       Service s;
       boolean hasSubscription, isAuthRequired;
       ServiceProfile serviceProfile;
       SortedSet userScopes = getScopes();
       String sspAction;
       for (Iterator it = thePersistentSessions.keySet().iterator(); it.hasNext();)
       {
          String key = (String) it.next();
          s = ServiceManager.getLoadedServiceManager().getService(key);
          if (s == null)
          {
             it.remove();
             continue;
          }
          serviceProfile = getSubscription(key);
          sspAction = (String)((HashMap)thePersistentSessions.get(key)).get("sspAction");
          hasSubscription = (serviceProfile != null);
          isAuthRequired = "true".equalsIgnoreCase((String)s.getFieldByScopes("authenticationRequired", userScopes));
          
          if (!hasSubscription || 
              ("ACTIVATE_ON_LOGIN".equalsIgnoreCase(sspAction) && isAuthRequired))
          {
             try
             {
                 AccessManager.getAccessManager().getUserDB().removePersistentSession(
                       LoginNameParser.getInstance().parseUserName(getLoginName()), 
                       LoginNameParser.getInstance().parseDomainName(getLoginName()),
                       userClassificationContext.getVirtualRouterName(), key);
             }catch (DataManagerException dme)
             {
                 if (debugLog.isActive())
                      debugLog.println("Failed to remove persistent service sessions "+key+
                                       " from ldap cache due to user not subscribed"+
                                       " to the service or service requires authentication"+
                                       " for user "+getLoginName()+" :"+dme);
             }
             it.remove();
          }
       }
       // After cleanup each remaining key has a subscription, which this comparator needs;
       // sessions are then ordered by their subscription profiles, and
       // startActivateOnLoginServices iterates them in that order.
       SortedMap sortedMap = new TreeMap(new Comparator(){
           public final int compare(Object o1, Object o2) {
               String sName1 = (String) o1;
               String sName2 = (String) o2;
               return getSubscription(sName1).compareTo(getSubscription(sName2));
           }
           
       });
       sortedMap.putAll(thePersistentSessions);
       thePersistentSessions = sortedMap;
    }
    
    /**
     * Updates this user session state in the router driver.
     */
    private final void updateStateInRouter() throws RouterException
    {
        // Overwrites the stored snapshot under the existing handle; used after the timeout or user
        // IP changes.
        RouterDriver rd = getRouterDriver();
        rd.updateState(this.stateHandle, getOpaqueState(), null);
        
        if (debugLog.isActive())
           debugLog.println("Saved user session state in the router driver for user "+getLoginName());
    }

    public synchronized boolean subscriptionIsFilteredOut(String serviceName)
    {
        // Without a filter nothing is filtered out; with one, the name must appear exactly as
        // listed.
        if (this.subscriptionFilter == null) return false;
        return (!this.subscriptionFilter.contains(serviceName));
    }
    
    private final synchronized void applyLoadSubscriptions(String loadSubscriptions)
    {
        // A null incoming string leaves both the raw string and the parsed set as they were.
        this.loadSubscriptions = joinSubscriptionStrings(loadSubscriptions, this.loadSubscriptions); 
        this.subscriptionFilter = parseSubscriptionSet(this.loadSubscriptions);
    }
    
    private final synchronized void applyAutoSubscriptions(String autoSubscriptions)
    {
        this.autoSubscriptions = joinSubscriptionStrings(autoSubscriptions, this.autoSubscriptions); 
        this.autoSubscriptionSet = parseSubscriptionSet(this.autoSubscriptions);
    }
    
    private final synchronized String joinSubscriptionStrings(String firstString, String secondString)
    {
       // The existing string comes first: existing "a" plus new "b" gives "a", delimiter, "b". A
       // null new string returns the existing one, and a delimiter is added only when both parts
       // are non-empty, so existing "a" plus new "" gives "a".
       if (firstString == null)
           return secondString;
       
       StringBuffer resultBuffer;
       if (secondString == null)
           resultBuffer = new StringBuffer();
       else
          resultBuffer = new StringBuffer(secondString);
       
       if ((resultBuffer.length()>0) && (firstString.length() > 0))
           resultBuffer.append(FILTER_SUBSCRIPTIONS_DELIMITER);
       resultBuffer.append(firstString);
       return resultBuffer.toString();
    }

    /** 
     * Splits a string of delimiter separated service names into a set of names.
     * Returned set is null if parameter is null; otherwise, resulting set may be
     * empty, but not null.  
     * 
     * @param serviceNameList
     * @return
     */
    private final synchronized Set parseSubscriptionSet(String serviceNameList)
    {
        // StringTokenizer skips empty tokens, so consecutive delimiters yield no empty names.
        if (serviceNameList == null) return null;
        
        Set resultSet = new HashSet();
        if ("".equals(serviceNameList)) return resultSet;

        StringTokenizer tokenizer = new StringTokenizer (serviceNameList, new Character(FILTER_SUBSCRIPTIONS_DELIMITER).toString());
        
        while(tokenizer.hasMoreTokens()){
            resultSet.add(tokenizer.nextToken());
        }
        
        return resultSet;
    }
    
    private final synchronized String encodeLoadSubscriptions()
    {
        // Encodes null as "" and an empty filter as EMPTY_FILTER_MARKER so readExternal can tell
        // them apart.
        if (this.loadSubscriptions == null)
            return "";
        if ("".equals(this.loadSubscriptions))
           return EMPTY_FILTER_MARKER;
        return this.loadSubscriptions;
    }
    
    private final synchronized String encodeAutoSubscriptions()
    {
        if (this.autoSubscriptions == null)
            return "";
        if ("".equals(this.autoSubscriptions))
           return EMPTY_FILTER_MARKER;
        return this.autoSubscriptions;
    }
    
    public String toString()
    {
        // Reports version 3, the format writeExternal produces.
        StringBuffer sb = new StringBuffer();
        sb.append("\n        version=").append("3");
        sb.append("\n        user dn=").append(getUserDn());
        sb.append("\n        loginTime=").append(this.theLoginTime);
        sb.append("\n        sessionId=").append(this.radiusSessionId);
        sb.append("\n        sessionType=").append(this.userType);
        sb.append("\n        sessionTimeout =").append(this.theSessionTimeout);
        sb.append("\n        loadSubscriptions=").append(this.loadSubscriptions);
        sb.append("\n        autoSubscriptions=").append(this.autoSubscriptions);
        sb.append("\n        ucc=").append(this.userClassificationContext);
        return sb.toString();
    }
    
    public void toXMLSimpleVersion(SAEObjectXMLHelper xmlHelper)
    {
        String userIpStr = "Unknown";
        // Needs a loaded profile for the DN; the router type stays "Unknown" when the driver
        // lookup fails and is prefixed "sim-" for the simulated driver.
        if (!UNKNOWN_INET_ADDRESS.equals(getUserIp())) {
        	userIpStr = getUserIp().getHostAddress();
        }
        
        Map probeIn = new HashMap();
        probeIn.put("Login name", userClassificationContext.getLoginName());
        probeIn.put("Primary user name", userClassificationContext.getPrimaryUserName());
        probeIn.put("Dhcp packet", userClassificationContext.getDhcp());
        probeIn.put("IP", userIpStr);
        probeIn.put("DN", getLdapState().getUserDn().toString());
        probeIn.put("MAC address", userClassificationContext.getMacAddress());
        probeIn.put("User type", getUserType().toString());
        probeIn.put("Interface alias", userClassificationContext.getIfAlias());
        probeIn.put("Interface description", userClassificationContext.getIfDesc());
        probeIn.put("Router name", userClassificationContext.getVirtualRouterName());
        probeIn.put("Interface name", userClassificationContext.getInterfaceName());
        probeIn.put("Login time", new Date(this.theLoginTime));
        probeIn.put("RADIUS session ID", this.radiusSessionId);
        probeIn.put("Session Timout", ""+this.theSessionTimeout);
        probeIn.put("Service Bundle", this.userClassificationContext.getServiceBundle());
        probeIn.put("Radius Class", this.userClassificationContext.getRadiusClass().toArray());
        probeIn.put("Reply Messages", this.userClassificationContext.getReplyMessages().toArray());
        probeIn.put("Session Properties", this.properties);
        probeIn.put("Session Substitutions", this.substitutions);
        probeIn.put("Filter for subscriptions set by RADIUS auth plug-in", this.subscriptionFilter);
        probeIn.put("Automatic subscriptions set by RADIUS auth plug-in", this.autoSubscriptionSet);
        probeIn.put("Version", "3");
        probeIn.put("Router type", "Unknown");
        try {
			RouterDriver rd = getRouterDriver();
			if (rd instanceof SimRouterDriver)
				probeIn.put("Router type", "sim-" + rd.getRouterType());
			else
				probeIn.put("Router type", rd.getRouterType());
		} catch (RouterDriverException e) {
		}
        
        xmlHelper.addSAEObject("User Session", probeIn);
    }    
    
    public synchronized void toXML(SAEObjectXMLHelper xmlHelper)
    {
        toXMLSimpleVersion(xmlHelper);
        
        // Sorts by qualified name so the XML lists sessions in a stable order; null and secret
        // sessions are skipped.
        SortedSet serviceSessions = new TreeSet(new Comparator(){
            public int compare(Object arg0, Object arg1) {
                ServiceSession service1 = (ServiceSession) arg0;
                ServiceSession service2 = (ServiceSession) arg1;
                
                return service1.getQualifiedSessionName().compareTo(service2.getQualifiedSessionName());
            }
        });
        serviceSessions.addAll(getAllServiceSessions());
        for (Iterator it = serviceSessions.iterator(); it.hasNext();)
        {
            ServiceSession session = (ServiceSession) it.next();
            if (session != null && !session.isSecretService())
               session.toXML(xmlHelper, this.radiusSessionId);
        }
        UserProfile rootProfile = getLdapState();
        // The user's own profile is written with index 1, its parent with 2, and so on up the
        // chain.
        int index = 1;
        while (rootProfile != null)
        {
            rootProfile.toXML(xmlHelper, index, this.radiusSessionId);
            rootProfile = rootProfile.getParent();
            index += 1;
        }
    }

    private final static synchronized void incrementServiceActivations()
    {
        // Static counters are guarded by the class monitor, not by any single user session.
        serviceActivationCount++;
    }
    
    public static synchronized int getNumberServiceActivations()
    {
        return serviceActivationCount;
    }
    
    private final static synchronized void incrementServiceDeactivations()
    {
        serviceDeactivationCount++;
    }
    
    public static synchronized int getNumberServiceDeactivations()
    {
        return serviceDeactivationCount;
    }
    
    private final static synchronized void decrementServiceSessionCount(int count)
    {
        serviceSessionCount -= count;
                
    }     
    
    private final static synchronized void incrementServiceSessionCount(int count)
    {
        serviceSessionCount += count;
    }
    
    public static synchronized int getNumberServiceSessions()
    {
        return serviceSessionCount;
    }
    
    public synchronized void updateServiceCounter(boolean lock)
    {
        // True registers each session with ServiceManager and marks it activated. False cancels
        // each session's timers, marks it discarded, removes it through the iterator and, with a
        // loaded profile, deactivates in ServiceManager those that had been activated.
        ServiceManager sm = ServiceManager.getLoadedServiceManager();
        Map.Entry entry;
        for (Iterator it = this.theSessions.entrySet().iterator(); it.hasNext(); )
        {
        	entry = (Map.Entry)it.next();
        	String serviceName = (String) entry.getKey();
        	ServiceSession userSession = (ServiceSession) entry.getValue();

        	if (lock)
            {
        	   sm.activateSession(serviceName, this, true);
        	   userSession.setWasActivated(true);
            }
            else
            {
                userSession.cancelTimers();
                userSession.discarded();
                it.remove();
                if (getLdapState() != null) {
                   if (userSession.wasActivated())
                      sm.deactivateSession(serviceName, this, true);                   
                }
            }
        }
    }
    
    protected RouterDriver getRouterDriver() throws RouterDriverException {
        // Resolved from the PAP's router name on each call, so the PAP must be set.
        return RouterRegistry.getInstance().getDriver(pap.getRouterName());
    }


	
    Collection getServiceSessions()
    {
       // Returns the live map view, not a copy.
       return theSessions.values();
    }

    // Publish 'user start' event
    public void publishSyncStart() {
        // Synchronous counterpart of the start tracking event, sent to the global publisher and to
        // the retailer's publisher when one exists.
        UserTrackingEvent utre = new UserTrackingEvent(this);
        UserManager.getInstance().getTrackingEventPublisher().publishSyncStartTrackingEvent(utre);
        UserPluginConfig upc = getUserRetailer();
        if (upc != null) {
           upc.getTrackingPublisher().publishSyncStartTrackingEvent(utre);
        }          	
    }
	
    /** 
     * Add a service background job, for performing specified action asynchronously, to the backgroundJobs list.
     * 
     * @param serviceName
     * @param sessionName
     * @param serviceSessionAttrs
     * @param stopCode
     * @param action
     *       0 activate, 1 deactivate, 2 reactivate, 3 deactivate and stop 
     * @return
     *       true if background job was appended to the list, false if there 
     *       is already another background job for the same session.
     */
    private final synchronized boolean scheduleBackgroundJob(String serviceName, String sessionName,
                                                             ServiceSessionAttributes serviceSessionAttrs, 
                                                             int stopCode, int action){
        // An existing job for the same label blocks a new one: a matching action is logged at
        // debug level, a different one at error level, and false is returned. A new job is stored
        // before it is scheduled.
        String backgroundJobLabel = new StringBuffer().append(serviceName).append(SESSION_NAME_DELIMITER).append(sessionName).toString();

        ServiceBackgroundJob job = (ServiceBackgroundJob)backgroundJobs.get(backgroundJobLabel);
        if (job != null){
            if (action == job.getEffectiveAction()) {
                if (debugLog.isActive())
                    debugLog.println("Job for performing background service session "+
                            ServiceBackgroundJob.ACTION_NAMES[action]+
                            " for "+serviceName+
                            " and session "+sessionName+
                            " and user "+getLoginName()+
                            " already exists. Will do nothing.");
            }else{
                errorLog.println("This should not happen: Trying to start "+
                          "background "+ServiceBackgroundJob.ACTION_NAMES[action]+
                          " for "+serviceName+" and session "+sessionName+
                          " and user "+getLoginName()+", but background "+
                          ServiceBackgroundJob.ACTION_NAMES[job.getEffectiveAction()]+
                          "already"+" exists. Will do nothing." );
            }
            return false;
        }
        
        job = new ServiceBackgroundJob(this, serviceName, sessionName, serviceSessionAttrs, stopCode, action);
        backgroundJobs.put(backgroundJobLabel, job);
        job.scheduleNext();
        
        return true;
    }
    
    /** 
     * Fetch a background job with the given specifications from the backgroundJobs list, 
     * cancel the job after removing it from the list. 
     * 
     * @param serviceName
     *             If null or empty, no background job is canceled. DEFAULT_SESSION_NAME
     *             will be used if sessionName is null or empty.
     * @param sessionName
     * @param action the action the background job must have to be removed
     * @return
     *             true if the background job was found and removed from the list,
     *             false if the background job was not found, or if its action did not match
     *             the one specified in the parameter. 
     */
    synchronized boolean removeBackgroundJob(String serviceName, String sessionName, int action)
    {
        // The job is cancelled only when its action matches. When a deactivation job is cancelled
        // and UserManager's registration for this PAP is a different object or none, the session
        // is also removed here and deactivated in ServiceManager if it had been activated; the
        // counters stay unchanged.
        if (serviceName == null || serviceName.length() == 0) return false;
        if (sessionName == null || sessionName.length() == 0) sessionName = DEFAULT_SESSION_NAME;
        
        String backgroundJobLabel = new StringBuffer().append(serviceName).append(SESSION_NAME_DELIMITER).append(sessionName).toString();
        ServiceBackgroundJob job = (ServiceBackgroundJob)backgroundJobs.get(backgroundJobLabel);
        if (job == null) return false;
        if (job.getEffectiveAction() != action) return false;
        job = (ServiceBackgroundJob)backgroundJobs.remove(backgroundJobLabel);
        job.stop();

        // For a removed deactivation job (action 1), drop the session too if this
        // user session is no longer the one registered for the PAP.
        if (action == 1 &&
            UserManager.getInstance().getByPAP(this.pap) != this){
            ServiceSession sess = getServiceSession(serviceName, sessionName); 
            if (sess != null){
                String qualifiedSessionName = ServiceSession.getServiceSessionName(serviceName, sessionName);
                sess.cancelTimers();
                this.theSessions.remove(qualifiedSessionName);
                if (sess.wasActivated()){
                    ServiceManager.getLoadedServiceManager().deactivateSession(qualifiedSessionName, this, false);
                }
            }
        }
        
        
        return true;
    }
    
    public synchronized boolean isBackgroundActivationScheduled(String serviceName, String sessionName){
        // No default session name is put in here, so callers must pass the exact session name; a
        // null name is appended as the text "null".
        String backgroundJobLabel = new StringBuffer().append(serviceName).append(SESSION_NAME_DELIMITER).append(sessionName).toString();
        ServiceBackgroundJob job = (ServiceBackgroundJob)backgroundJobs.get(backgroundJobLabel);
        if (job == null || job.getEffectiveAction() != 0)
            return false;
        return true;
    }
    
    public synchronized boolean isBackgroundDeactivationScheduled(String serviceName, String sessionName){
        // Same label rule as isBackgroundActivationScheduled, checking for a deactivation job
        // (action 1).
        String backgroundJobLabel = new StringBuffer().append(serviceName).append(SESSION_NAME_DELIMITER).append(sessionName).toString();
        ServiceBackgroundJob job = (ServiceBackgroundJob)backgroundJobs.get(backgroundJobLabel);
        if (job == null || job.getEffectiveAction() != 1)
            return false;
        
        return true;
    }
    

    public void updateStateHandle(RouterSerializable stateHandle) throws RouterException{
        // Not synchronized. The new handle is stored and the snapshot rewritten before service
        // sessions get it; if the router write throws, the service sessions keep their old handle.
        setStateHandle(stateHandle);
        
        updateStateInRouter();

        for (Iterator it = theSessions.values().iterator();it.hasNext();){
            ServiceSession servSession = (ServiceSession) it.next();
            servSession.setUserStateHandle(stateHandle);
            servSession.updateState();
        }
    }

    public synchronized void processExpiredOrScheduledSessions()
    {
        // A deferred logout wins and returns at once, leaving expired and scheduled work in place;
        // both logout paths run again with the original reason.
        if (pendingPortalLogout){
            LogoutRequest lr = createPortalLogoutRequest(5);
            if (lr != null){
                lr.stopSession();
            }
            return;
        }
        if (pendingLogout){
            LogoutRequest lr = createLogoutRequest(6);
            if (lr != null){
                lr.stopSession();
            }
            return;
        }
        String key;
        String subscName;
        String sessName;
        PostponedActivationQueue queue;
        // Expired sessions are deactivated with reason 5 and failures ignored; the set is cleared
        // afterwards.
        for (Iterator it = expiredSessions.iterator(); it.hasNext();)
        {
            try{
                ((ServiceSession)it.next()).deactivate(5);
            }catch (ServiceSessionActionException ssae){
                //ignore
            }
        }
        this.expiredSessions.clear();
        // Each queue is replayed in its order: an entry with attributes starts the session, one
        // without stops it with reason 1. Failures are logged per entry and the map is cleared
        // afterwards.
        for (Iterator it = scheduledServices.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry schedServ = (Map.Entry)it.next();
            key = (String)schedServ.getKey();
            queue = (PostponedActivationQueue)schedServ.getValue();
            subscName = queue.getSubscriptionName();
            sessName = queue.getSessionName();
            PostponedActivationQueue.PostponedActivation pa;
            for (Iterator postponedIt = queue.getPostponedActivations().iterator(); postponedIt.hasNext();)
            {
                pa = (PostponedActivationQueue.PostponedActivation)postponedIt.next();
                String action = null;
                try
                {
                    if (pa.attributes != null){
                        action = "activate";
                        startService( subscName, sessName, 
                                      pa.attributes, ADD_BACKGROUND_RETRY);
                    }else{
                        action = "deactivate";
                        stopService(subscName, sessName, 1, ADD_BACKGROUND_RETRY);
                    }
                    if (debugLog.isActive()){
                        debugLog.println("Triggered `"+action+"' postponed sheduled"+
                            " service session " + key+ 
                            " for user " + getLoginName());
                    }
                }catch (SSG_Exception e){
                    errorLog.println("Failed to "+action+" postponed sheduled"+
                                " service session " + key+ 
                                " for user " + getLoginName()+
                                " with exception: "+e);
                }
            }
        }
        this.scheduledServices.clear();
    }
    
    synchronized void addExpiredSession(ServiceSession sess)
    {
        // Queues the session and asks UserManager to process this user later for its virtual
        // router.
        expiredSessions.add(sess);
        UserManager.getInstance().addExpiredOrScheduledSession(getUcc().getVirtualRouterName(), this);
    }
    
    public synchronized void addScheduledService(String serviceName,
                                                 String sessionName, 
                                                 ServiceSessionAttributes servSessionAttributes)
    {
        // One queue per qualified session name; UserManager is told to revisit this user later.
        String sName = ServiceSession.getServiceSessionName(serviceName, sessionName);
        PostponedActivationQueue queue;
        if ((queue = (PostponedActivationQueue)scheduledServices.get(sName))==null)
        {
            queue = new PostponedActivationQueue(serviceName, sessionName);
            scheduledServices.put(sName, queue);
        }
        queue.scheduleActivation(servSessionAttributes);
        UserManager.getInstance().addExpiredOrScheduledSession(getUcc().getVirtualRouterName(), this);
    }
    
    public boolean isDormant()
    {
        // The answer depends only on UserManager's view of the user's virtual router.
        return UserManager.getInstance().isRouterDormant(getUcc().getVirtualRouterName());
    }
    
    public synchronized boolean isBackgroundReactivationScheduled (String subscName, String servName)
    {
        // Same label rule as the other checks, looking for action 2.
        String backgroundJobLabel = new StringBuffer().append(subscName).append(SESSION_NAME_DELIMITER).append(servName).toString();
        ServiceBackgroundJob job = (ServiceBackgroundJob)backgroundJobs.get(backgroundJobLabel);
        if (job == null || job.getEffectiveAction() != 2)
            return false;
        
        return true;
    }
    
    /*
     * Removes the pending background activations of all subscriptions of the
     * service of the given name.
     */
    public synchronized void removeBackgroundActivationsGivenService(String serviceSessionName)
    {
        // Cancels pending activations (action 0) whose job service name reduces to the same
        // service name as the argument; other actions are left alone.
        if (serviceSessionName == null || serviceSessionName.length() == 0)
            return;
        
        String sName = ServiceManager.getServiceName(serviceSessionName);
                
        Map.Entry entry;
        ServiceBackgroundJob job;
        String serviceName;
        String sessionName;
        boolean removeEntry;
        for (Iterator it = backgroundJobs.entrySet().iterator(); it.hasNext();){
            entry = (Map.Entry)it.next();
            job = (ServiceBackgroundJob)entry.getValue();
            
            serviceName = job.getServiceName();
            sessionName = job.getQualifiedName();
            
            removeEntry = sName.equals(ServiceManager.getServiceName(serviceName));
            
            if (job.getEffectiveAction() == 0 && removeEntry){
               it.remove();
               job.stop();

                if (debugLog.isActive()) {
                    debugLog.println("Removed background service session activation"+
                            " for "+ServiceSession.getServiceSessionName(serviceName, sessionName)+
                            " and user "+getLoginName());
                }

            }
        }
        
    }
    
    public synchronized void removeBackgroundActivationsGivenSubscription(String subscriptionName)
    {
        if (subscriptionName == null || subscriptionName.length() == 0)
            return;
        
        // Compares the argument's base name with each job's service name exactly and cancels only
        // activation jobs.
        String serviceName = ServiceManager.getBaseName(subscriptionName);
        
        Map.Entry entry;
        ServiceBackgroundJob job;
        String sessionName, servName;
        for (Iterator it = backgroundJobs.entrySet().iterator(); it.hasNext();){
            entry = (Map.Entry)it.next();
            job = (ServiceBackgroundJob)entry.getValue();
            
            if (job.getEffectiveAction() == 0 &&
                serviceName.equals(job.getServiceName())
               )
            {
               it.remove();
               job.stop();
               servName = job.getServiceName();
               sessionName = job.getQualifiedName();
               if (debugLog.isActive())
                  debugLog.println("Removed background service session activation"+
                          " for "+ServiceSession.getServiceSessionName(servName, sessionName)+ 
                          " and user " + getLoginName());
            }
        }
    }    
    
    private final UserPluginConfig getUserRetailer()
    {
       // With no login name the retailer is looked up by the DN's retailer prefix, giving null
       // without a profile; otherwise by the domain parsed from the login name and the virtual
       // router.
       UserDataManager uDM = AccessManager.getAccessManager().getUserDB();
       String loginName = getLoginName();
       
       if (UserSession.UNKNOWN_LOGIN_NAME.equals(loginName)){
          if (this.ldapState == null) return null;
          return uDM.getRetailer(this.ldapState.getUserDn().getRetailerPrefix());
       }else{
          return uDM.getRetailer(LoginNameParser.getInstance().parseDomainName(loginName),
                               userClassificationContext.getVirtualRouterName());
       }
       
    }
    
    private final synchronized void registerSubscriptionSchedules() {
       // Registers one UserProfileTemplate per merged schedule of the profile.
       Collection schedDatas = this.ldapState.getMergedSchedules().values();
       if (schedDatas == null) return;

       SubscriberScheduleManager sm = AccessManager.getAccessManager().getSubscSchedulesMgr();
       UserProfileData upd;
       for (Iterator it = schedDatas.iterator(); it.hasNext();) {
          upd = (UserProfileData)it.next();
          sm.addSchedule(this, new UserProfileTemplate(this, upd));
       }
    }     

    public boolean isLoggingOut() {
    	// Set by stopSession and wasDiscarded and never reset on this object.
    	return this.loggingOut;
    }
    
    public boolean isLoggingIn() {
       return this.loggingIn;
    }
    
    public void setBackgroundServiceSessionRecovery(boolean useBackgroundRecovery, SessionFactory sf){
        // Flag and factory are written together under lock so attemptToRecoverServiceSessions sees
        // a consistent pair.
        synchronized(lock){
            this.backgroundRecoveryEnabled = useBackgroundRecovery;
            this.sessionFactory = sf;
        }
    }
    
    public void attemptToRecoverServiceSessions(){
        // Recovery runs while lock is held, so setBackgroundServiceSessionRecovery waits until a
        // running recovery finishes.
        synchronized(lock){
            if (!this.backgroundRecoveryEnabled)
                return;

            if (this.sessionFactory != null)
                this.sessionFactory.recoverServiceSessions(this);
        }
    }
    
    public String getAccountingId() {
        return this.accountingId;
    }
    
    /**
     * 
     * @param userSpecific If true, method returns interim accounting mode 
     *                     for user's accounting; otherwise it returns mode
     *                     for service sessions.
     * @return Mode of interim accounting.
     */
    int getInterimAccountingMode(boolean userSpecific){
        // The driver's mode is cached after the first successful lookup; a lookup failure returns
        // 0 without caching, so the next call tries again. Any mode other than 3 is returned
        // directly.
        if (this.interimAccountingMode == -1){
            try{
                this.interimAccountingMode = getRouterDriver().getInterimAccountingMode();
            }catch (RouterDriverException rde){
                errorLog.println("Got UnknownRouterException while trying to find out"+
                        " router driver interim accounting mode: "+rde.getMessage()+
                        ". Will return `"+RouterDriver.INTERIM_ACCOUNTING_MODE_NAMES[0]+
                        "'.");
                return 0;
            }
        }
        if (this.interimAccountingMode != POLLING_OR_PUSHING_MODE){
           return this.interimAccountingMode;
        }

        String propValName = null;
        String propValStr = null;
        boolean useProp = false;
        // For mode 3 the matching property is read only while its cache is -1. A valid value from
        // 0 to 3 is cached; a missing or invalid value returns 0 and stays uncached. Property "1"
        // for the user mode makes isPollingInterimAccounting true from then on.
        if (userSpecific && (this.userInterimAccountingMode == -1)){
           propValStr = Main.theSystemProperties.getProperty("AccountingMgr.user.interim.accounting.mode");
           useProp = true;
        }else if (!userSpecific && (this.globalInterimAccountingMode == -1)){
           propValStr = Main.theSystemProperties.getProperty("AccountingMgr.interim.accounting.mode");
           useProp = true;
        }
        
        propValName = userSpecific ? "`AccountingMgr.user.interim.accounting.mode'" : 
                  "`AccountingMgr.interim.accounting.mode'";
        if (propValStr == null && useProp){
            errorLog.println("No value configured for property "+
                             propValName+". Since router driver"+
             " has mode `POLLING_OR_PUSHING_INTERIM_ACCOUNTING', this"+
             " property is needed to decide interim accounting mode."+
             " Will return `"+RouterDriver.INTERIM_ACCOUNTING_MODE_NAMES[0]+"'.");
            return 0;
        }else if (useProp){
            try{
               int propValue = Integer.parseInt(propValStr);
               if (propValue < 0 || propValue > 3){
                    errorLog.println("Invalid configured value"+
                       " [" +propValStr+"] for property "+propValName+
                       ": value should be either 0(interim accounting not supported),"+
                       " 1(polling mechanism), 2(pushing mechanism) or 3 (polling or pushing mechanism)."+
                       " Will return `"+RouterDriver.INTERIM_ACCOUNTING_MODE_NAMES[0]+"'.");
                    return 0;
               }
               if (userSpecific){
                  this.userInterimAccountingMode = propValue;
               }else{
                  this.globalInterimAccountingMode = propValue;
               }
            }catch (NumberFormatException nfe){
               errorLog.println("Invalid configured value [" +
                  propValStr+"] for property "+propValName+": "+nfe.getMessage()+
                  ". Will return `"+RouterDriver.INTERIM_ACCOUNTING_MODE_NAMES[0]+"'.");
               return 0;
            }
        }
        
        return userSpecific ? this.userInterimAccountingMode : this.globalInterimAccountingMode;
    }
    
    private final boolean isPollingInterimAccounting(){
       boolean retVal = false;
       // True only for polling (1); modes 0, 2 and 3 all give false.
       if (1==(getInterimAccountingMode(true))){ //1: polling
          retVal = true;
       }
       return retVal;
    }
    
    private final boolean isPushInterimAccounting(){
       boolean retVal = false;
       // True only for pushing (2).
       if (2==(getInterimAccountingMode(true))){ //2: pushing
          retVal = true;
       }
       return retVal;
    }

    /**
     * Discards the PAP of this user in the router driver.
     */
    public void disconnect() throws RouterDriverException, RouterInitException 
	{
        // Only the router side is asked to discard the PAP; no local teardown happens here.
        if (debugLog.isActive())
            debugLog.println("Disconnect user called for ["+getLoginName()+"].");
        getRouterDriver().discardPAP(pap, null);
	}
    
    public void setFinalAcctData(AccountingData2 finalAcctData) {
        this.finalAcctData = finalAcctData;
    }

    public synchronized void setUserIp(InetAddress userIp) {
        if (debugLog.isActive()){
            debugLog.println("Set user ip for user "+getLoginName()+": "+userIp);
        }
        // The IP lives in the serialized classification context, so the router snapshot is
        // rewritten; a failure is only logged.
        userClassificationContext.setUserIp(userIp);
        try{
            updateStateInRouter();
        }catch (RouterException ex){
            LogWriter lw;
            if (ex.getErrorCode() == 9){
                lw = debugLog;
            }else{
                lw = errorLog;
            }
            lw.println("Failed to save user session state for user "+getLoginName()
                       +" in the router driver when user ip was set: "+ex);
        }
        
    }
    
    public boolean isNewSessionPreferred(){
        try{
            // Reports false when no driver can be found for the router.
            return getRouterDriver().isNewSessionPreferred();
        }catch(RouterDriverException rde){
            return false;
        }
    }
    
    /**
     * @return
     *       Session handle of the form "SAE:"+RadiusSessionId+"@"+VirtualRouterName,
     *       or null if radius session id or virtual router name is unknown.
     */
    public String getSessionHandle() 
    {
        // With session id "abc" and virtual router "vr1" the handle is "SAE:abc@vr1".
        String sessionHandle = null;
        String virtualRouterName = getUcc().getVirtualRouterName();
        if (virtualRouterName != null && this.radiusSessionId != null){
            sessionHandle = new StringBuffer("SAE:")
                         .append(this.radiusSessionId)
                         .append('@')
                         .append(virtualRouterName).toString();
        }
        return sessionHandle;
    }
    
    private final void initFields(){
        this.papId = null;
        // theSessions is a plain HashMap guarded by this object's monitor in most paths, while
        // latestAcct is wrapped so getLatestAccounting can read it without the monitor.
        this.theSessions = new HashMap();
        this.latestAcct = Collections.synchronizedMap(new HashMap());
        this.theSessionTimeout = -1;
        this.effectiveSessionTimeout = -1;
        this.terminateTimeout = -1;
        this.thePersistentSessions = null;
        this.scheduledEvents = new HashMap();
        this.loadSubscriptions = null;
        this.subscriptionFilter = null;
        this.autoSubscriptions = null;
        this.autoSubscriptionSet = null;
        this.radiusSessionId = null;
        this.discarded = false;
        this.substitutions = null;
        this.acctInterimTime = -1;
        this.backgroundJobs = new HashMap();
        this.expiredSessions = new HashSet();
        this.pendingPortalLogout = false;
        this.pendingLogout = false;
        this.scheduledServices = new HashMap();
        this.loggingOut = false;
        this.loggingIn = false;
        // -1 means not yet determined and makes getInterimAccountingMode look the value up on
        // first use.
        this.interimAccountingMode = -1;
        this.userInterimAccountingMode = -1;
        this.globalInterimAccountingMode = -1;
        this.backgroundRecoveryEnabled = false;
        this.sessionFactory = null;
        this.lock = new Object();
        this.accountingId = null;
        this.finalAcctData = null;
        this.authDeniedMessages = null;
    }
    
    public UserSession(SapLciBinding pap, UserClassificationContext userClassificationContext, 
                UserProfile ldapState, String radiusSessionId)
	{
	   // Runs first so every collection and default exists before the fields below are filled.
	   initFields();
	   this.pap = pap;
	   this.userClassificationContext = userClassificationContext;
	   this.ldapState = ldapState;
	   this.userType = userClassificationContext.getUserType();
	   InetAddress userAddress = userClassificationContext.getUserIp();
       
	   //take the user ip from the profile if it is unknown
	   if ( userAddress.equals(UserSession.UNKNOWN_INET_ADDRESS) )
	   {
		   String ipAddress = 
		   (String)ldapState.getAttrib("ipAddress");
		   if ( ipAddress != null )
		   {
			   userClassificationContext.setUserIp(IpAddressUtil.getInetAddress(ipAddress));
			   userAddress = userClassificationContext.getUserIp();
		   }	   
	   }
       String UCCLoginName = userClassificationContext.getLoginName();
       // An empty or missing login name is taken from the profile's "loginName" attribute when one
       // exists.
       if (UCCLoginName == null || UCCLoginName.length() == 0)
       {
          String UCCLdapLoginName = (String)ldapState.getAttrib("loginName");
          if (UCCLdapLoginName != null)
             userClassificationContext.setLoginName(UCCLdapLoginName);
       }

       if (this.userType == UserType.INTF_USER && 
               !userAddress.equals(UserSession.UNKNOWN_INET_ADDRESS)){
          this.userType = UserType.STATICIP_USER;
       }    
       
       // Without a RADIUS session id one is generated from the context's user name using the
       // configured id format.
       if (radiusSessionId != null){
          this.radiusSessionId = radiusSessionId;
       }else{
          this.radiusSessionId = UserSession.createSessionId(userClassificationContext.getUserName());
       }
       // The accounting id is read with getAttribRec and may be null; writeExternal stores null as
       // "".
       this.accountingId = (String) ldapState.getAttribRec("accountingUserID");
	}
	
	public UserSession(){
	    // Used for Externalizable restoration: readExternal fills the fields afterwards, and the
	    // profile stays null until init() reloads it.
	    initFields();
	}
}

package net.jalnero.smgt.sae.session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.zip.GZIPOutputStream;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.subst.SubstEngineFactory;
import net.jalnero.smgt.lib.subst.Substitution;
import net.jalnero.smgt.lib.subst.SubstitutionFormatException;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.license.LicenseManager;
import net.jalnero.smgt.sae.plugin.StateSynchronizable;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterStateHolder;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.service.EffectivePeriod;
import net.jalnero.smgt.sae.service.Service;
import net.jalnero.smgt.sae.service.ServiceManager;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.AuditLogger;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.SequenceGenerator;


/**
 * One subscriber's subscription to a service, taken through activate, modify, interim updates and
 * deactivate. Its state is saved in the router driver through writeExternal. Public deactivate
 * locks the user session and then this session.
 */
public abstract class ServiceSession
  implements
    StateSynchronizable,
    RouterStateHolder,
    Externalizable
  {

  static final long serialVersionUID = 7910593557721369226L;


  private static final LogWriter debugLog = LogWriter.getLogWriter("ServiceSession", (byte) 10);
  private static final LogWriter infoLog  = LogWriter.getLogWriter("ServiceSession", (byte) 20);
  private static final LogWriter errorLog = LogWriter.getLogWriter("ServiceSession", (byte) 50);

  protected static AuditLogger audit = new AuditLogger();


  /**
   * Written first by writeExternal. readExternal reads the fields added in versions 2 to 5 only
   * when the stream's version is at least that number.
   */
  private static final int SESSION_VERSION = 5;


  // -- session name of service not using services tile
  public static final String DEFAULT_SESSION_NAME = "default";

  /**
   * Shared by all sessions; read and incremented only under the class lock.
   */
  private static int idleTimeoutCount = 0;


  /**
   * The name of the subscription.
   */

  protected String theSubscriptionName;


  /**
   * The name of the session.
   */

  protected String theSessionName;


  /**
   * The name of the session. For sessions using service tile, the
   * qualified session name is in the format subscription_name+D+session_name.
   * Otherwise, the qualified session name is the same as the subscription name.
   * theSessionName, theSubscriptionName and theQualifiedSessionName are
   * important for the sake of supporting service tile.
   */

  protected String theQualifiedSessionName;


  /**
   * The service to which it is connected.
   */

  private Service service;


  /**
   * The user session to which it belongs.
   */

  protected UserSession theUserSession;


  /**
   * The state handle for the service.
   */

  protected RouterSerializable theStateHandle;


  /**
   * Various attributes of the service session.
   */

  protected ServiceSessionAttributes theAttributes;
    //  make protected (rather than the default package access) so that
    // subclasses can access this


  /**
   * The time at which the service was activated in milliseconds.
   */

  protected long theStartTime;
  
  /**
   * The static session time; 0 means it is computed from the start time.
   */
  protected long theSessionTime;  

  /**
   * The RADIUS class of the service session.
   */
  protected String[] theRadiusClass;


  /**
   * The RADIUS Account Session ID of the service session.
   */

  protected String theRadiusSessionId;


  /**
   * Reply messages for the subscription.
   */
  protected String[] theReplyMessages;


  /**
   * The maximum amount of time in milliseconds between two accounting
   * updates. If this time is exceeded the service session is deactivated.
   * Idle timeout is disabled when its value is set to -1.
   */

  private int idleTimeout;


  /**
   * The state information for the service session. This information
   * is used in various interactions with the Router Driver.
   */

  private RouterSerializable userStateHandle;


  /**
   * The timer for interim time.
   */

  protected ServiceJob theInterimServiceJob;


  /**
   * The timer that terminates a service when the session timeout
   * expires.
   */

  protected ServiceJob theSessionTimeoutServiceJob;


  /**
   * Accumulated bytes received from the user.
   */

  protected long bytesIn;


  /**
   * Accumulated packets received from the user.
   */

  protected long packetsIn;


  /**
   * Accumulated bytes sent to the user.
   */

  protected long bytesOut;


  /**
   * Accumulated packets sent to the user.
   */

  protected long packetsOut;


  /**
   * Serialized since version 2; set through setWrapped.
   */
  private boolean wrapped;


  /**
   * Cause for session termination. The possible values are from
   * the RADIUS terminate cause codes. Default is -1.
   */
  public int theTerminateCause;

  /**
   * Read from AccountingMgr.adjustSessionTime; when true, idle time is discounted on idle
   * deactivation.
   */
  private boolean adjustSessionTime;

  /**
   * Attributes from the authentication plug-in service, which are
   * placed on the authentication request and reply.  These must be
   * handed to the accounting plug-in.
   */
  private AttributeMap sessionProperties;


  // whether this session holds a service session license
  private boolean licenseRequired;


  //  The instance that is put into the manager.
  // When an extended session is in use, this may
  // be a wrapper around the actual instance.
  private ServiceSession agent;


  /**
   * this field shows whether this session has been activated on a router
   */
  protected boolean wasActivated;

  /**
   * indication if this session is in reactivating phase
   */
  protected boolean reactivating;

  /**
   * This accounting data show the last seen non-decreased
   * accounting data(It may be greater than the current accounting data).
   * It is used to check whether subscriber idle timeout occurred.
   */
  private AccountingData2 lastAccounting;


  /**
   * Creation time of the last sample whose counters rose above the previous one; idle time is
   * measured from here.
   */
  private long lastActivityTime;


  private boolean timingOut;





  // -- abstract methods specific to each service --

  /**
   * Create a new object according to the given service. Note that this not
   * only returns a ServiceSession but also performs some initialisation on the
   * object.
   * @param theServiceName the name of the service from which the object is
   * created
   * @return a new object according to the given service
   */
  public abstract ServiceSession newObject(String theServiceName);


  /**
   * Attaches this service session to the given user session during
   * synchronization.
   * @param theUserSession the user session to which this service session
   * belongs
   * @param thePORetriever provides the necessary data for the service list
   * @param theInfo the routerInfo object to which this Retriever points
   */
  public void init(UserSession theUserSession, PORetriever thePORetriever, RouterInfo theInfo)
      throws SMCException {
    this.theUserSession = theUserSession;
    // adjustSessionTime is not serialized, and the no-arg constructor leaves it false, so restored
    // sessions must read it here.
    adjustSessionTime = isAdjustSessionTime();

    if (debugLog.isActive()) {
      debugLog.println(
        "Synchronizing service session [" +
        theQualifiedSessionName +
        "] for user " + this.theUserSession.getLoginName() + '.');
    }
  }

  // -- initialization with postInit mechanism
  protected void postInit(ServiceSession agent) {
    // Rebuilds the timers of a restored session from its restored attributes and original start
    // time.
    setAgent(agent);

    if (isInterimTimerMode()) {
      theInterimServiceJob = new InterimServiceJob(getAgent());
      theInterimServiceJob.scheduleNext();
    }

    theSessionTimeoutServiceJob = new SessionTimeoutJob(getAgent());
    // A non-negative timeout restarts with what is left since the original start, clamped at 0; -1
    // is passed on as -1000 ms. Example: timeout 3600 after 4000 s up gives 0.
    long timeout = getAttr().getSessionTimeout();
    if(timeout >= 0) {
       timeout = Math.max(0, getRemainingSessionTime());
    }
    theSessionTimeoutServiceJob.schedule(timeout * 1000L);

  }

  /**
   * Activates the service session on the router
   * @param theUserSession the user session to which the service session
   * belongs
   * @param attr the attributes to use for the activation.
   * @param theSessionName the name of this service session
   * @exception ServiceSessionActionException if an exception occurs
   * during the creation of an service session.
   */

  synchronized void activate(
    UserSession theUserSession,
    ServiceSessionAttributes attr,
    String theSessionName,
    //  the "agent" to be put into the manager
    ServiceSession agent
    ) throws ServiceSessionActionException
    {

    // The agent can be set only once. A second call, from postInit or a repeated activate, throws
    // AssertionError.
    setAgent(agent);

    this.theSessionName = theSessionName;
    // The default session name keys the session by the subscription name alone.
    if (DEFAULT_SESSION_NAME.equals(this.theSessionName)) {
      this.theQualifiedSessionName = theSubscriptionName;
    } else {
      // Tile sessions are keyed as subscription name, U+001E, session name. getServiceSessionName
      // and readExternal build the same key, and lookups depend on all three agreeing.
      this.theQualifiedSessionName = theSubscriptionName + '\u001e' + this.theSessionName;
    }

    this.theUserSession = theUserSession;
    theAttributes = attr;

    if (debugLog.isActive()) {
      debugLog.println("Activating service session [" + theQualifiedSessionName + "] for user " + theUserSession.getLoginName() + '.');
    }

    LicenseManager theLicenseManager = Main.getLicMgr();
    if (isLicenseRequired()) {
      if (debugLog.isActive()) {
        debugLog.println("Attempting to obtain a license");
      }
      // The license is taken before the try block, and every failure inside it, including errors,
      // hands the license back in the catch below. A denial here throws before anything is held.
      if (!theLicenseManager.newServiceSession(
        getPAP().getRouterName(),
        1,
        false)) {
        if (debugLog.isActive()) {
          debugLog.println(
            "Failed to activate service session [" +
            theQualifiedSessionName + "] for user " +
            theUserSession.getLoginName() +
            ". License Manager denied it."
            );
        }
        throw new ServiceSessionStateException(
          "LicenseManager denied the creation of a new service session for "
          + theQualifiedSessionName, 0);
      }
    }
    try {
      // check the access contols on the service
      // Throws an exception if they fail
      authorizeSession();

      // -- If RADIUS session ID is not explicitly specified, then assign it
      if(theRadiusSessionId == null) {
        // if Radius session ID is explicitly specified in Acct-Session-Id
        // attribute , use it. Otherwise, build it as
        // subscription:login:startTime:counter
        if(theAttributes.getAcctSessionId() != null) {
          // Reached only when authorizeSession left theRadiusSessionId null. An explicit
          // Acct-Session-Id wins over a generated one.
          theRadiusSessionId = theAttributes.getAcctSessionId();
        }else {
          String loginName = LoginNameParser.getInstance().parseUserName(theUserSession.getLoginName());

          // Example: subscription video, parsed login user1, start 1234567890123 and counter 42
          // give "video:user1:1234567890123:42". The counter keeps IDs distinct when the other
          // parts repeat.
          theRadiusSessionId =
            new StringBuffer()
            .append(theSubscriptionName)
            .append(':')
            .append(loginName)
            .append(':')
            .append(theStartTime)
            .append(':')
            .append(SequenceGenerator.getInstance().nextCounter())
            .toString();
        }
      }

      try {
        activateSession();
      } catch (RouterException rex) {
        // Router error 2 is logged at info, 8 and 9 at debug, all others at error. Every case
        // surfaces as a ServiceSessionStateException with the router exception attached.
        LogWriter logWriter;
        if (rex.getErrorCode() == 2) {
          logWriter = infoLog;
        } else if(rex.getErrorCode() == 9 ||
                  rex.getErrorCode() == 8) {
          logWriter = debugLog;
        } else {
          logWriter = errorLog;
        }
        logWriter.println(
          "Could not activate service session ["
          + theQualifiedSessionName + "] for user "
          + theUserSession.getLoginName() + ": " + rex
          );

        ServiceSessionStateException sse =
          new ServiceSessionStateException(rex.getMessage(), 0);
        sse.setContainedException(rex);
        throw sse;
      }

      //  Detect whether a service tracking plugin modified the session
      // timeout while processing the start tracking event.
      int oldSessionTimeOut = theAttributes.getSessionTimeout();
      // The event carries the current timeout and interim values so plugins can change them.
      ServiceTrackingEvent trackEvent = new
        ServiceTrackingEvent(theUserSession,
                             service,
                             getAgent()
                             );

      // put up the service properties
      trackEvent.setProperties(sessionProperties.toStringSet());

      trackEvent.setSessionTimeout(theAttributes.getSessionTimeout());
      trackEvent.setInterimTime(theAttributes.getInterimTime());

      ServiceManager
        .getLoadedServiceManager()
        .getTrackingPublisher()
        .publishStartTrackingEvent(trackEvent);

      //  Publish with the service's tracking publisher as well.
      service
        .getTrackingEventPublisher(theUserSession.getScopes())
        .publishStartTrackingEvent(trackEvent);
      // join waits for every plugin, so the values read back below are final.
      trackEvent.join( );

      boolean someAttrChanged = false;
      boolean providerChangedSessionTimeout = false;
      if (trackEvent.isInterimSet()) {
        theAttributes.setInterimTime(trackEvent.getInterimTime());
        someAttrChanged = true;
      }

      // The session timeout is always copied back from the event; the interim time only when a
      // plugin set it.
      theAttributes.setSessionTimeout(trackEvent.getSessionTimeout());
      if (oldSessionTimeOut != theAttributes.getSessionTimeout()) {
        providerChangedSessionTimeout = true;
      }
      someAttrChanged |= providerChangedSessionTimeout;

      // Timers start only after the plugins ran, so they use the adjusted interim and timeout
      // values.
      if(isInterimTimerMode()) {
        theInterimServiceJob = new InterimServiceJob(getAgent());
        theInterimServiceJob.scheduleNext();
      }

      theSessionTimeoutServiceJob = new SessionTimeoutJob(getAgent());
      theSessionTimeoutServiceJob.scheduleNext();

      if (debugLog.isActive()) {
        debugLog.println(
          "Activated service session ["
          + theQualifiedSessionName
          + "] for user "
          + theUserSession.getLoginName()
          );
      }

      ServiceManager
        .getLoadedServiceManager()
        .activateSession(
          theQualifiedSessionName,
          this.theUserSession,
          false
          );

      // Set only after the service manager counted the session; deactivation uses it to decide
      // whether to uncount it.
      wasActivated = true;

      //  It's necessary to update the saved state if the tracking
      // plugins modified the interim interval or session timeout value.
      if (someAttrChanged) {
        // State is written again only when a plugin changed interim or timeout. A failure is
        // logged and the activation still succeeds.
        try {
          updateState();
        } catch (RouterException rex) {
          LogWriter logWriter;
          if (rex.getErrorCode() == 9) {
            logWriter = debugLog;
          } else {
            logWriter = errorLog;
          }
          logWriter.println(
            "Failed to save service session state ["
            + theQualifiedSessionName + "] for user "
            + theUserSession.getLoginName()
            + " in the router driver"
            + " when service interim interval or service session timeout"
            + " were modified by publishing tracking event: " + rex
            );
        }
      }
    } catch (Throwable th) {
      //  Give the license back if the activation failed.
      if (isLicenseRequired()) {
        theLicenseManager.removeServiceSession(getPAP().getRouterName());
      }
      if (th instanceof RuntimeException) {
        throw (RuntimeException)th;
      } else if (th instanceof ServiceSessionActionException) {
        throw (ServiceSessionActionException)th;
      } else if (th instanceof Error) {
        throw (Error)th;
      } else {
        // Checked exceptions other than ServiceSessionActionException cannot leave this method, so
        // they are wrapped with the original as cause.
        AssertionError ae = new AssertionError(
          "Unexpected exception during service activation");
        ae.initCause(th);
        throw ae;
      }
    } // -- end try/catch
  } // end activate()


  // Start a sub session
  protected abstract void activateSession()
    throws RouterException, ServiceSessionActionException;


  /**
   * Attempts to modify a service which has already been started.
   * @param newAttr a new attributes object
   * @exception ServiceSessionActionException if an exception occurs
   * when the service is modified.
   */

  public synchronized void modify(ServiceSessionAttributes newAttr) throws
    ServiceSessionActionException {
    if (debugLog.isActive()) {
      debugLog.println("Modifying service session [" + theQualifiedSessionName +
                       "] for user " + theUserSession.getLoginName() +
                       '.');
    }
    // A null or empty username or password in the request keeps the current one.
    String subscriptionUsername =  newAttr.getSubscriptionUsername() == null
                                   || newAttr.getSubscriptionUsername().length() == 0
                                   ? theAttributes.getSubscriptionUsername()
                                   : newAttr.getSubscriptionUsername();
    String subscriptionPassword =  newAttr.getSubscriptionPassword() == null
                                   || newAttr.getSubscriptionPassword().length() == 0
                                   ? theAttributes.getSubscriptionPassword()
                                   : newAttr.getSubscriptionPassword();
    ServiceAuthEvent authEvent = new ServiceAuthEvent(theUserSession, service, subscriptionUsername,
                                 subscriptionPassword, theRadiusSessionId);

    // keep a separate copy of the original properties so it can be restored
    // if the modification is incomplete.
    AttributeMap oldProperties = (AttributeMap) sessionProperties.clone();

    // update the service properties
    // first: prep the service authorization event
    if(newAttr.getProperties() != null) {
      // merge with the existing properties
      sessionProperties.putAll(newAttr.getProperties());
    }
    // The merged map itself goes to the event, so plugins see existing and new properties
    // together. oldProperties is the only untouched copy.
    authEvent.setProperties(sessionProperties);

    // -1 means not requested. When a bandwidth is already set, the event carries the difference.
    // Example: current upstream 1000 and requested 1500 give 500; with current -1 it gets 1500.
    if (newAttr.getUpStreamBandwidth() != -1) {
      authEvent.setUpstreamBandwidth(theAttributes.getUpStreamBandwidth() ==
                                     -1 ? newAttr.getUpStreamBandwidth() :
                                     newAttr.getUpStreamBandwidth() -
                                     theAttributes.getUpStreamBandwidth());
    }
    if (newAttr.getDownStreamBandwidth() != -1) {
      authEvent.setDownstreamBandwidth(theAttributes.getDownStreamBandwidth() ==
                                       -1 ? newAttr.getDownStreamBandwidth() :
                                       newAttr.getDownStreamBandwidth() -
                                       theAttributes.getDownStreamBandwidth());
    }
    if (newAttr.getSessionTimeout() != -1) {
      authEvent.setSessionTimeout(newAttr.getSessionTimeout());
    }
    if (newAttr.getSessionTag() != null) {
      authEvent.setServiceSessionTag(newAttr.getSessionTag());
    } else {
      authEvent.setServiceSessionTag(theAttributes.getSessionTag());
    }
    authEvent.setServiceSessionName(theSessionName);

    authEvent.setAggrSessionId(theAttributes.getAggregateSessionId());
    authEvent.setAggrLoginName(theAttributes.getAggregateLoginName());
    authEvent.setAggrUserDn(theAttributes.getAggregateUserDn());
    authEvent.setAggrUserInetAddress(theAttributes.getAggregateUserIp());
    authEvent.setAggrAccountingId(theAttributes.getAggregateAccountingId());
    authEvent.setAggrAuthUserId(theAttributes.getAggregateAuthUserId());

    ServiceManager.getLoadedServiceManager().getAuthPublisher().
        publishAuthorizeEvent(authEvent);
    service
        .getAuthEventPublisher(theUserSession.getScopes())
        .publishAuthorizeEvent(authEvent);
    authEvent.join();

    SapLciBinding pap = getPAP();

    String denialReasons;
    // An empty denial string means every plugin authorized the change.
    if ("".equals(denialReasons = authEvent.getAuthDeniedReasons())) {

      // AttributeModification carries three flags: "changed" tells
      // whether ServiceSessionAttributes has actually changed,
      // "notifyRouter" whether router attributes are involved and
      // "timeoutChanged" whether the session timeout was modified.
      AttributeModification attrMod = theAttributes.modify(newAttr);

      // -- first add our reply messages
      String[] oldRepMsg = theReplyMessages;
      String[] repMsg = authEvent.getReplyMessages();
      // An empty reply list keeps the previous messages.
      if (repMsg.length > 0) {
        theReplyMessages = repMsg;
      }

      // -- then radius class
      String[] oldClass = theRadiusClass;
      String[] radiusClass = authEvent.getRadiusClass();
      // radiusClassChanged sorts the new array in place before it is stored.
      if (radiusClassChanged(oldClass, radiusClass)) {
        theRadiusClass = radiusClass;
        attrMod.changed = true;
      }

      // second: save any new props to our session
      sessionProperties = authEvent.getProperties();

      if (!oldProperties.equals(sessionProperties)) {
        attrMod.changed = true;
      }

      // Returns without touching the router or the saved state when nothing changed.
      if (!attrMod.changed) {
        // nothing to do, so just return
        if (debugLog.isActive()) {
          debugLog.println("Nothing to be done for the modify service session ["
              + theQualifiedSessionName + "] for user "
              + theUserSession.getLoginName() + '.');
        }
        return;
      }

      AccountingData2 accounting = null;

      try {
        // The returned accounting gets the time since activation and is then applied like an
        // interim sample. Its idle result is not acted on.
        accounting = modifySession(attrMod.notifyRouter);
        if (accounting != null) {
          accounting.setTimeActivated(System.currentTimeMillis() -
                                      theStartTime);
        }
      } catch (RouterException rex) {
        // Both failure paths restore attributes, reply messages, RADIUS class and properties
        // before throwing, leaving the session as it was before the request.
        LogWriter logWriter;
        if (rex.getErrorCode() == 2) {
          logWriter = infoLog;
        } else if (rex.getErrorCode() == 9) {
          logWriter = debugLog;
        } else {
          logWriter = errorLog;
        }
        logWriter.println(
                                          "Could not modify service session ["
                                          + theQualifiedSessionName
                                          + "] for user " +
                                          theUserSession.getLoginName() +
                                          ": " + rex);
        // -- restore old attributes
        theAttributes.reaplyOldValues();
        // -- revert reply message
        theReplyMessages = oldRepMsg;

        // -- revert also radius class
        theRadiusClass = oldClass;

        // -- revert also extended properties
        sessionProperties = oldProperties;

        throw new ServiceSessionStateException(rex.getMessage(), 2);
      } catch (ServiceSessionActionException ssex) {
        errorLog.println(
                                          "Could not modify service session ["
                                          + theQualifiedSessionName
                                          + "] for user " +
                                          theUserSession.getLoginName() +
                                          ": " + ssex);
        // -- restore old attributes
        theAttributes.reaplyOldValues();
        // -- revert reply message
        theReplyMessages = oldRepMsg;

        // -- revert also radius class
        theRadiusClass = oldClass;

        // -- revert also extended properties
        sessionProperties = oldProperties;

        throw new ServiceSessionStateException(ssex.getMessage(), 2);
      }

      if (attrMod.timeoutChanged) {
        // Counted from activation, not from this modification. Example: timeout 3600 with 1000 s
        // up reschedules for 2600 s.
        int newSessionTimeout = getRemainingSessionTime();
        // Update theSessionTimeout task with the new timeout value.
        updateSessionTimeout(newSessionTimeout);
      }

      //  Take accounting differences into account, if necessary,
      // as in interimUpdate(), but don't even attempt to reset
      // services based on idle timeout here.
      if(accounting != null) {
        applyAccountingData(accounting);
      }

      if (debugLog.isActive()) {
        debugLog.println("Modified service session ["
                                           + theQualifiedSessionName
                                           + "] for user " +
                                           theUserSession.getLoginName());
      }
      // The router driver state is saved here only when the router was not notified.
      if(!attrMod.notifyRouter) {
        // save upstate state
        try {
          updateState();
        } catch (RouterException e) {
          LogWriter logWriter;
          if (e.getErrorCode() == 9) {
            logWriter = debugLog;
          } else {
            logWriter = errorLog;
          }
          logWriter.println("Failed to save service session state [" +
                      theQualifiedSessionName +
                      "] for user " +
                      theUserSession.getLoginName() +
                      " in the router driver for the modified service session: " +
                      e);
        }
      }
    } else {
      audit.logServiceActivationDenied(
          theUserSession.getLoginName(),
          pap.getClassificationContext().getInterfaceName(),
          pap.getRouterName(),
          pap.getClassificationContext().getUserIpAddress().getHostAddress(),
          theQualifiedSessionName,
          denialReasons);

      if (debugLog.isActive()) {
        debugLog.println("Service authorization plug-in denied authorization" +
                         " for modifying service session [" +
                         theQualifiedSessionName + "] for user " +
                         theUserSession.getLoginName() +
                         ": " + denialReasons + '.');
      }
      // -- restore old properties
      sessionProperties = oldProperties;

      throw new ServiceSessionStateException(denialReasons, 2);
      // -- note old values no longer need to be reapplied since new
      // values were not set yet.
    }

  }


  /**
   * Compares ignoring order. Null and non-null differ, the lengths must match, and every old entry
   * must be found in the new array. Sorting changes the caller's newClass array.
   */
  private final boolean radiusClassChanged(String[] oldClass, String[] newClass) {
    if(oldClass == null) {
      return newClass != null;
    }

    if(newClass == null) {
      return true;
    }

    if(oldClass.length != newClass.length) {
      return true;
    }
    // compare the elements
    Arrays.sort(newClass);
    // binarySearch is valid only because newClass was sorted just above.
    for (int i = 0; i < oldClass.length; i++) {
      if(Arrays.binarySearch(newClass, oldClass[i]) < 0) {
        return true;
      }
    }
    return false;
  }


  protected abstract AccountingData2 modifySession(boolean notify)
    throws RouterException, ServiceSessionActionException;



  /**
   * Deactivates the service.
   * @param cause the reason for the termination of the
   * service session.
   * @param idleTime the idle interval to discount from the session time
   */

  public void deactivate(int cause, long idleTime) throws
      ServiceSessionActionException {
    // -- lock at the UserSession level to ensure noone else is trying to
    // activate a new session at the same time
    synchronized (theUserSession) {
      // idleTime is in milliseconds. It is subtracted from the reported activation time only for
      // terminate cause 4 with AccountingMgr.adjustSessionTime on. Example: 900000 ms active with
      // 600000 ms idle reports 300000 ms.
      deactivateInternal(cause, idleTime, true);
    }
  }


  public void deactivate(int cause) throws ServiceSessionActionException {
    // -- lock at the UserSession level to ensure noone else is trying to
    // activate a new session at the same time
    synchronized (theUserSession) {
      deactivateInternal(cause, -1, true);
    }
  }


  /**
   * Deactivates the service, passing notifyRouter on to the
   * router specific deactivation.
   */

  public void deactivate(int theTerminateCause, boolean notifyRouter)
    throws ServiceSessionActionException {
    // -- lock at the UserSession level to ensure noone else is trying to
    // activate a new session at the same time
    synchronized (theUserSession) {
      deactivateInternal(theTerminateCause, -1, notifyRouter);
    }
  }


  private final synchronized void deactivateInternal(int theTerminateCause,
      long idleTime,
      boolean notifyRouter)
      throws ServiceSessionActionException {

    if(theUserSession.getLdapState() == null) {
      UserManager.getInstance().getByPAP(getPAP(), true);
    }

    // -1 means no deactivation has started; any other value means one has started or finished.
    if (this.theTerminateCause != -1) { // ignore duplicate request
      // already deactivated, ignore
      if (debugLog.isActive()) {
        debugLog.println(
            "Service session ["
            + theQualifiedSessionName
            + "] for user "
            + theUserSession.getLoginName()
            + " already inactive: ignoring request"
            );
      }
      return;
    }

    // Cause 5 while the router is dormant only parks the session in the user's expired list and
    // stops its timers. The license, router driver state, stop event and the user's session list
    // are left as they are.
    if(isRouterDormant() && 5 == theTerminateCause) {
      theUserSession.addExpiredSession(this);

      cancelTimers();   // just in case

      return;
    }

    if (debugLog.isActive()) {
      debugLog.println(
        "Deactivating service session ["
        + theQualifiedSessionName
        + "] for user "
        + theUserSession.getLoginName()
        + '.'
        );
    }

    if(isLicenseRequired()) {
      if (debugLog.isActive()) {
        debugLog.println("Removing the license");
      }

      // remove the license
      Main.getLicMgr().removeServiceSession(getPAP().getRouterName());
    }

    boolean interim = true;
    boolean removeServiceSession = true;

    AccountingData2 realAccounting = null;

    try {
      // The terminate cause is set before the router call and marks the session as being
      // deactivated. Duplicate requests then return early, and updateAccountingBaseline and
      // incrementAccountingBaseline stop changing the counters. Both catch blocks put it back to
      // -1 so a later attempt can run.
      this.theTerminateCause = theTerminateCause;
      SessionAccountingState sas = deactivateSession(notifyRouter);

      realAccounting = sas.getAccounting();

      // A missing result still yields a record, so the baseline and the stop event have something
      // to carry.
      if(realAccounting == null) {
        realAccounting = new AccountingData2();
      }
      // add to our saved baseline
      addStoredBaseline(realAccounting);
      AccountingData2 latestAcct = (AccountingData2)getUserSession().latestAcct.get(theQualifiedSessionName);
      // If the router's final figures are below the last interim sample, the stop uses that
      // sample's counters, so totals never shrink at the end.
      if(latestAcct != null && realAccounting.compareCounters(latestAcct) < 0) {
        realAccounting.setBytesIn(latestAcct.getBytesIn());
        realAccounting.setBytesOut(latestAcct.getBytesOut());
        realAccounting.setPacketsIn(latestAcct.getPacketsIn());
        realAccounting.setPacketsOut(latestAcct.getPacketsOut());
        if (infoLog.isActive()) {
          infoLog.println(
            "Router returned decreased acconting data or null value for subscriber: "
            + getUserSession().getRadiusSessionId()
            + " service: "
            +  theQualifiedSessionName
            + " decreased, using largest known values."
            );
        }
      }

      realAccounting.setTimeActivated(System.currentTimeMillis() -
                                      theStartTime);

      removeServiceSession = sas.isAccountingEnabled();
      interim = sas.isInterim();

    } catch (RouterException e) {
      LogWriter logWriter;
      if (e.getErrorCode() == 2) {
        logWriter = infoLog;
      } else if (e.getErrorCode() == 9 || e.getErrorCode() == 8) {
        logWriter = debugLog;
      } else {
        logWriter = errorLog;
      }
      logWriter
          .println("Could not deactivate service session "
                   + theQualifiedSessionName + " for user "
                   + theUserSession.getLoginName() + ": " + e);

      // -- reset deactivation time marker so another deactivation attempt
      // can be made
      this.theTerminateCause = -1;
      ServiceSessionActionException ex = new ServiceSessionActionException(e.getMessage(), 1);
      ex.setContainedException(e);
      throw ex;

    } catch (Throwable th) {
      // -- reset deactivation time marker so another deactivation attempt
      // can be made
      this.theTerminateCause = -1;
      // Checked, runtime and error types are rethrown as they are. Anything else cannot be
      // declared and ends as an AssertionError.
      if(th instanceof ServiceSessionActionException) {
        throw (ServiceSessionActionException)th;
      }
      if(th instanceof RuntimeException) {
        throw (RuntimeException)th;
      }
      if(th instanceof Error) {
        throw (Error)th;
      }
      throw new AssertionError("Exception while deactivating a service session: " + th);
    }

    //  Continue some post-processing of accounting data.
    if (realAccounting != null &&
        4 ==
        theTerminateCause &&
        adjustSessionTime) {
      // -- discount idle interval
      realAccounting.setTimeActivated(realAccounting.getTimeActivated() -
                                      idleTime);
    }

    // The stop event goes out only when deactivateSession reported the session as interim.
    if(interim) {
      publishStopEvent(realAccounting);
    }

    cancelTimers();

    // remove the state from the set, or keep it updated
    try {
      // deactivateSession decides whether the router driver state is dropped or rewritten. A
      // failure here is logged and the deactivation still completes.
      if(removeServiceSession) {
        getRouterDriver().removeState(theStateHandle, null);
        if (debugLog.isActive()) {
          debugLog.println("Removed the state ["
                                           + theQualifiedSessionName
                                           + "] from the router driver for user "
                                           + theUserSession.getLoginName());
        }
      } else {
        getRouterDriver().updateState(theStateHandle, getOpaqueState(), null);
        if (debugLog.isActive()) {
          debugLog.println("Updated the state ["
                                           + theQualifiedSessionName
                                           + "] on the router driver for user "
                                           + theUserSession.getLoginName());
        }
      }
    } catch (RouterException e) {
      LogWriter logWriter;
      if (e.getErrorCode() == 9) {
        logWriter = debugLog;
      } else {
        logWriter = errorLog;
      }
      logWriter.println(
                                        "Failed to remove or update service session state of service " +
                                        service.getName() +  " for user " +
                                        theUserSession.getLoginName() + ": " + e);
    }

    // Remove from the list of sessions for each user.
    theUserSession.removeSession(theQualifiedSessionName);

    // Only sessions that got through activate() were counted by the service manager, so only they
    // are uncounted.
    if (wasActivated) {
      ServiceManager
          .getLoadedServiceManager()
          .deactivateSession(
            theQualifiedSessionName,
            theUserSession,
            false
            );
    }

    if (debugLog.isActive()) {
      debugLog.println(
        "Deactivated service session ["
        + theQualifiedSessionName
        + "] for user "
        + theUserSession.getLoginName()
        + '.'
        );
    }

  }


  /**
   * The stop event falls back to this session when no agent was set.
   */
  protected void publishStopEvent(AccountingData2 realAccounting) {
    //  It's necessary to ensure that the service still
    // exists prior to the attempted report of accounting data.
    boolean serviceExists = ServiceManager.getLoadedServiceManager().getService(theSubscriptionName) != null;

    if (serviceExists) {
      ServiceTrackingEvent trackEvent = new
          ServiceTrackingEvent(theUserSession,
                               service,
                               realAccounting,
                               getAgent() == null ? this: getAgent(),
                               theTerminateCause
                               );

      // put up the service properties
      trackEvent.setProperties(sessionProperties.toStringSet());

      ServiceManager
          .getLoadedServiceManager()
          .getTrackingPublisher()
          .publishStopTrackingEvent(trackEvent);

      //  Publish with the service's tracking publisher as well.
      getService()
          .getTrackingEventPublisher(theUserSession.getScopes())
          .publishStopTrackingEvent(trackEvent);
    }
  }

  synchronized protected void remove(
                                  UserSession theUserSession,
                                  String fragmentName,
                                  AccountingData2 realAccounting) {
    if (debugLog.isActive()) {
      debugLog.println(
                                       "Remove service session lost during synchronization: " +
                                       theSubscriptionName);
    }

    // Rebinds the session to the given user session before publishing. The event carries terminate
    // cause 10.
    this.theUserSession = theUserSession;

    //  It's necessary to ensure that the service still
    // exists prior to the attempted report of accounting data.
    boolean serviceExists = ServiceManager.getLoadedServiceManager().getService(theSubscriptionName) != null;

    if (serviceExists) {
      ServiceTrackingEvent trackEvent = new
                                        ServiceTrackingEvent(this.theUserSession,
                                                             service,
                                                             realAccounting,
                                                             this,
                                                             10);

      trackEvent.setFragmentName(fragmentName);

      // put up the service properties
      trackEvent.setProperties(sessionProperties.toStringSet());

      // Publish the service log event.
      ServiceManager.getLoadedServiceManager().getTrackingPublisher().
          publishSyncStopTrackingEvent(trackEvent);

      // A null user session publishes only to the service manager's publisher.
      if(this.theUserSession != null) {
        service.getTrackingEventPublisher(this.theUserSession.getScopes()).
                publishSyncStopTrackingEvent(trackEvent);
      }
    }
  }


  /**
   * Deactivates a service session and returns its final accounting state.
   */
  protected abstract SessionAccountingState deactivateSession(boolean notifyRouter)
      throws RouterException, ServiceSessionActionException;


  /**
   * Notify the aggregate service the deactivation of a fragment sevice
   * session. Not supported by this class.
   */
  public void notifyDeactivation(String fragmentKey) {
    String errorMsg = "Illegal Fragment Down. " +
                      "Recipient service session is not from a " +
                      "subscription to an Aggregate Service";
    errorLog.println(errorMsg);
    throw new UnsupportedOperationException(errorMsg);
  }


  /**
   * Notify the aggregate service the reactivation of a fragment sevice
   * session. Not supported by this class.
   */
  public void notifyReactivation(String fragmentKey) {
    String errorMsg = "Illegal Fragment Reactivation. " +
                      "Recipient service session is not from a " +
                      "subscription to an Aggregate Service";
    errorLog.println(errorMsg);
    throw new UnsupportedOperationException(errorMsg);
  }


  /**
   * Fetched the accounting data for a service. It also publishes
   * the interim accounting event to the service log for which
   * the service tracking helper has been
   * configured.
   */

  public ServiceTrackingEvent interimUpdate() {
    try {
      AccountingData2 accounting;
      IdleCheckResult sct;

      // Fetching, time-stamping and applying the sample happen under this lock, so a deactivation
      // cannot cut in between and the baseline cannot move underneath.
      synchronized (this) { // -- atomic w.r.t. deactivate
        accounting = getAccountingData();
        if(accounting != null) {
          accounting.setTimeActivated(System.currentTimeMillis() - theStartTime);
        }
        sct = applyAccountingData(accounting);
      }
      // Reset the service session if it is idle
      if(sct.isIdle()) {
        // deactivate is called outside synchronized(this). It takes the user session lock first
        // and then this session's lock, so calling it while holding this lock would take them in
        // the opposite order.
        try {
          // done in its own synchronize block
          deactivate(4, sct.getIdleTime());
          // Counted only when the idle deactivation did not throw.
          incrementIdleTimeoutCount();
        } catch (ServiceSessionActionException e) {
          errorLog.println(
            "Failed to deactivate idle expired service session ["
             + theQualifiedSessionName
             + ", user "
             + theUserSession.getLoginName()
             + ": " + e
           );
           // Returning null means no interim event was produced.
           return null;
        }
      }
      return sct.getEvent();
    } catch (RouterException ex) {
      if(ex.getErrorCode() == 2) {
        infoLog.println(
                                          "Service session " + theQualifiedSessionName +
                                          ", user " + theUserSession.getLoginName() + ": " +
                                          ex + " may have terminated on the router, discarding the session");
        // Router error 2 drops the session with terminate cause 3 and without notifying the
        // router. A failure here is only logged at debug level.
        try {
          // done in its own synchronize block
          deactivate(3, false);
        } catch (ServiceSessionActionException e) {
          if(debugLog.isActive())
            debugLog.println(
                                             "Exception while deactivating service session " +
                                             theQualifiedSessionName + ": " + e);
        }
      } else if (ex.getErrorCode() == 8) {
        if(debugLog.isActive())
          debugLog.println(
                                           "Exception while deactivating service session + " +
                                           theQualifiedSessionName +
                                           ex.toString());
      } else {
        errorLog.println(
                                          "Could not obtain accounting data for service session " +
                                          theQualifiedSessionName + ", user " +
                                          theUserSession.getLoginName() + ": " + ex);
      }
      return null;
    } catch (ServiceSessionActionException ex) {
      errorLog.println(
                                        "Could not obtain accounting data for service session " +
                                        theQualifiedSessionName + ", user " +
                                        theUserSession.getLoginName() + ": " + ex);
      return null;
    }
  }


  protected abstract AccountingData2 getRawAccountingData()
      throws RouterException, ServiceSessionActionException;


  public AccountingData2 getAccountingData() throws RouterException,
      ServiceSessionActionException {
    return addStoredBaseline(getRawAccountingData());
  }

  public boolean pushInterimUpdate(AccountingData2 accounting) {
    // Push updates are dropped unless the system property equals true, ignoring case, and the user
    // session is in push mode.
    if(!"true".equalsIgnoreCase(Main.theSystemProperties.getProperty("AccountingMgr.interim.accounting.running"))) {
      if (debugLog.isActive()) {
        debugLog.println(
          "Executing `pushInterimUpdate': service interim accounting is turned off. "
          + "Will not publish interim tracking event for ["
          + theQualifiedSessionName
          + "] for user " + theUserSession.getLoginName() + '.'
          );
      }
      return false;
    }
    if(!isInterimPushMode()) {
      if (debugLog.isActive()) {
        debugLog.println(
          "Executing `pushInterimUpdate': interim accounting mode is not `push mode'. "
          + "Will not publish interim tracking event for ["
          + theQualifiedSessionName
          + "] for user " + theUserSession.getLoginName() + '.'
          );
      }
      return false;
    }

    if(accounting != null) {
      // update the approximate activation time
      accounting.setTimeActivated(System.currentTimeMillis() - theStartTime);
    }

    if (debugLog.isActive()) {
      debugLog.println(
        "Executing `pushInterimUpdate' for ["
        + theQualifiedSessionName
        + "] for user " + theUserSession.getLoginName() + '.'
        );
    }

    IdleCheckResult sct;
    synchronized (this) {
      sct = applyAccountingData(accounting);
    }

    // Reset the service session if it is idle
    if(sct.isIdle()) {
      try {
        // done in its own synchronized block
        deactivate(4, sct.getIdleTime());
        incrementIdleTimeoutCount();
      } catch (ServiceSessionActionException e) {
        errorLog.println(
          "Failed to deactivate idle expired service session ["
          + theQualifiedSessionName
          + ", user "
          + theUserSession.getLoginName()
          + ": " + e
          );
      }
    }
    // applyAccountingData always builds an event, so once both checks pass this returns true.
    if(sct.getEvent() != null) {
      return true;
    }
    return false;
  }

  private final synchronized IdleCheckResult applyAccountingData(AccountingData2 accounting) {
    if (accounting != null) {
      if(accounting.isChanged()) {
        // A sample flagged as changed becomes the new baseline outright, and
        // updateAccountingBaseline also saves it to the router driver.
        updateAccountingBaseline(accounting);
      } else {
        AccountingData2 latestAcct = (AccountingData2)getUserSession().latestAcct.get(theQualifiedSessionName);
        if(latestAcct != null && accounting.compareCounters(latestAcct) < 0) {
          // Counters that went down without being flagged as changed are rebased onto the largest
          // known values. The baseline is swapped for latestAcct, and this sample becomes sample -
          // old baseline + latest. Example: old baseline 1000, latest 5000, and 200 counted by the
          // router since its reset. The sample arrives as 1200 (baseline added) and is rewritten
          // to 1200 - 1000 + 5000 = 5200, with the baseline now 5000. Without this the reported
          // totals would drop below what plugins already saw.
          long origBytesIn = bytesIn;
          long origBytesOut = bytesOut;
          long origPacketsIn = packetsIn;
          long origPacketsOut = packetsOut;
          // set the baseline to the new value
          updateAccountingBaseline(latestAcct);
          // re-adjust our accounting data
          accounting.setBytesIn(accounting.getBytesIn() - origBytesIn + latestAcct.getBytesIn());
          accounting.setBytesOut(accounting.getBytesOut() - origBytesOut + latestAcct.getBytesOut());
          accounting.setPacketsIn(accounting.getPacketsIn() - origPacketsIn + latestAcct.getPacketsIn());
          accounting.setPacketsOut(accounting.getPacketsOut() - origPacketsOut + latestAcct.getPacketsOut());
          if (infoLog.isActive()) {
            infoLog.println(
              "Router returned decreased accounting data for subscriber: "
              + getUserSession().getRadiusSessionId()
              + " service: "
              +  theQualifiedSessionName
              + " decreased, using largest known values and creating new baseline."
              );
          }
        }
      }
      // latestAcct is what deactivation, toXML and getAcct fall back on. It is replaced only by a
      // sample that came from the router, never by the one built below.
      getUserSession().latestAcct.put(theQualifiedSessionName, accounting);
    } else {
      // With no sample from the router, a zero sample carrying the last known counters is
      // published so the interim event never reports smaller totals. latestAcct is not replaced in
      // this branch.
      accounting = new AccountingData2();
      accounting.setTimeActivated(System.currentTimeMillis() - theStartTime);

      AccountingData2 latestAcct = (AccountingData2)getUserSession().latestAcct.get(theQualifiedSessionName);
      if(latestAcct != null) {
        accounting.setBytesIn(latestAcct.getBytesIn());
        accounting.setBytesOut(latestAcct.getBytesOut());
        accounting.setPacketsIn(latestAcct.getPacketsIn());
        accounting.setPacketsOut(latestAcct.getPacketsOut());

        if (infoLog.isActive()) {
          infoLog.println(
            "Router returned null value accounting data for subscriber: "
            + getUserSession().getRadiusSessionId()
            + " service: "
            +  theQualifiedSessionName
            + " , using largest known values."
            );
        }
      }
    }

    // Publish the service log event.
    ServiceTrackingEvent trackEvent = new ServiceTrackingEvent(theUserSession,
                                                               service,
                                                               accounting,
                                                               getAgent());

    // put up the properties coming from the original authentication
    trackEvent.setProperties(sessionProperties.toStringSet());
    // make this info accessible to the interim accounting plugin
    trackEvent.setSessionTimeout(theAttributes.getSessionTimeout());

    ServiceManager.getLoadedServiceManager().getTrackingPublisher().publishInterimTrackingEvent(trackEvent);

    service.getTrackingEventPublisher(theUserSession.getScopes()).publishInterimTrackingEvent(trackEvent);

    trackEvent.join();

    // apply the change to the session timeout, if an plugin as requested so.
    int newSessionTimeout = trackEvent.getSessionTimeout();
    boolean providerChangedSessionTimeout = false;
    // The tracking event was seeded with the current session timeout, so any difference means a
    // plugin changed it.
    if(newSessionTimeout != theAttributes.getSessionTimeout()) {
      providerChangedSessionTimeout = true;
    }
    // The plugin value is taken as an absolute time in epoch seconds; subtracting the start time
    // in seconds turns it into a duration from activation. Example: start 1700000000000 ms and
    // plugin value 1700003600 give 3600. Any value before the start clamps to 0.
    if(providerChangedSessionTimeout) {
      if (debugLog.isActive()) {
        debugLog.println(
          "Service session timeout for ["
          + theQualifiedSessionName
          + "] was set to "
          + newSessionTimeout
          + " by service tracking plug-in"
          );
      }
      // fix the remaining session time
      int realSessionTimeout = newSessionTimeout - (int)(theStartTime / 1000L);
      // prevent negative session timeout
      if(realSessionTimeout < 0) {
        realSessionTimeout = 0;
      }

      if(theSessionTimeoutServiceJob != null) {
        theAttributes.setSessionTimeout(realSessionTimeout);
      }
      if(theSessionTimeoutServiceJob != null) {
        theSessionTimeoutServiceJob.scheduleNext();
      }
    }

    boolean newInterimSet = trackEvent.isInterimSet();
    if(newInterimSet) {
      // override the acct interim interval if specified
      theAttributes.setInterimTime(trackEvent.getInterimTime());
    }

    if (newInterimSet || providerChangedSessionTimeout) {
      try {
        updateState();
      } catch (RouterException e) {
        LogWriter logWriter;
        if (e.getErrorCode() == 9) {
          logWriter = debugLog;
        } else {
          logWriter = errorLog;
        }
        logWriter.println(
                                         "Failed to save service session state ["
                                         + theQualifiedSessionName
                                         + "] for user "
                                         + theUserSession.getLoginName()
                                         + " in the router driver"
                                         + " when service interim interval or service session timeout"
                                         + " were modified by publishing interim update: " + e);
      }
    }

    long activeIdleTimeout = idleTimeout;
    //  If activeIdleTimeout has not been set by an interim accounting
    // plugin, see if it should be set by the service.
    if (activeIdleTimeout == -1) {
      // sspTimeOut is in seconds and is turned into milliseconds; a missing or negative value
      // leaves the idle check off. idleTimeout is already in milliseconds, set from seconds * 1000
      // in authorizeSession.
      Long serviceIdleTimeout = (Long) service
          .getFieldByScopes("sspTimeOut", theUserSession.getScopes());
      activeIdleTimeout = serviceIdleTimeout != null && serviceIdleTimeout.longValue() > -1
          ? serviceIdleTimeout.longValue() * 1000L : -1;
    }

    // perform idle session timeout checking
    if(activeIdleTimeout != -1) {
      if (debugLog.isActive()) {
        debugLog.println(
          "Checking idle timeout for ["
          + theQualifiedSessionName
          + "] for user " + theUserSession.getLoginName() + '.'
          );
      }
      long currentTimestamp = accounting.getCreationTime();

      // Only a rise in counters over the previous sample counts as activity. Times come from the
      // samples' creation times, so idle time is measured between samples, not against the wall
      // clock.
      if(accounting.exceeds(lastAccounting)) {
        // the accounting data has increased, so we have accessed the network
        lastActivityTime = currentTimestamp;
      }

      // activeIdleTimeout is in milliseconds. Example: limit 600000, last rise at creation time T,
      // sample created at T + 700000 gives idle time 700000. deactivate(4, ...) then subtracts it
      // from the reported session time.
      if((currentTimestamp - lastActivityTime) > activeIdleTimeout) {
        if (debugLog.isActive()) {
          debugLog.println(
            "Service session idle timeout occured for ["
            + theQualifiedSessionName
            + "] for user " + theUserSession.getLoginName() + '.'
            );
        }
        // Returns before lastAccounting is updated, so the idle sample never becomes the
        // comparison point.
        return new IdleCheckResult(trackEvent,
                                   true,
                                   currentTimestamp - lastActivityTime);
      }
    }
    lastAccounting = accounting;

    return new IdleCheckResult(trackEvent, false, -1);
  }

  /**
   * Mode 1 is timer-driven and mode 2 push; with no user session neither applies.
   */
  private final boolean isInterimTimerMode() {
    boolean value = false;
    if(theUserSession != null) {
      // -- use system setting only
      if(1 == theUserSession.getInterimAccountingMode(false)) {
        value = true;
      }
    }
    return value;
  }

  private final boolean isInterimPushMode() {
    boolean value = false;
    if(theUserSession != null) {
      // -- use system setting only
      if(2 == theUserSession.getInterimAccountingMode(false)) {
        value = true;
      }
    }
    return value;
  }

  /**
   * Verifies if the service for this service session is available for the user.
   * @param theUserSession - the user who subscribed to this service session
   * @return always true in this implementation
   */
  public synchronized boolean isAvailable(UserSession theUserSession) {
    return true;
  }

  // --- getters and setters ---------------------------------------------

  public ServiceSessionAttributes getAttr() {
    return theAttributes.getView();
  }


  public ServiceSessionAttributes getAttrClone() {
    return (ServiceSessionAttributes)theAttributes.clone();
  }


  public String[] getReplyMessages() {
    return theReplyMessages;
  }

  public int getIdleTimeout() {
    return idleTimeout;
  }


  /**
   * Updates the theSessionTimeout task with the new timeout value after an
   * activation or a modification.
   * @param newSessionTimeout new timeout value (in seconds)
   */
  public synchronized void updateSessionTimeout(int newSessionTimeout) {
    // Values below -1 are ignored; -1 reaches the job as -1000 ms.
    if (newSessionTimeout >= -1) {
      if(theSessionTimeoutServiceJob != null) {
        theSessionTimeoutServiceJob.schedule(newSessionTimeout * 1000L);
      }
    }
  }


  /**
   * -1 means no timeout and is returned as is. Otherwise it is the seconds left since activation,
   * clamped at 0. Example: timeout 3600 with 1200 s elapsed gives 2400.
   */
  public int getRemainingSessionTime() {
    if (theAttributes.getSessionTimeout() == -1) {
      return theAttributes.getSessionTimeout();
    }
    int time = theAttributes.getSessionTimeout()-
        (int) ((System.currentTimeMillis() - theStartTime) / 1000);
    // prevent negative accounting.
    if(time < 0) {
      time = 0;
    }
    return time;
  }


  public int getUpTime() {
    return (int) ((System.currentTimeMillis() - theStartTime) / 1000);
  }


  /**
   * Sets the session timeout of a service.
   * @param newTimeout the time in seconds after which the session will
   * be timed out.
   */

  public synchronized void setSessionTimeout(int newTimeout) {
    // update the attributes in the service session
    theAttributes.setSessionTimeout(newTimeout);

    // update the theSessionTimeoutServiceJob
    if(theSessionTimeoutServiceJob != null) {
      // Rescheduled with the time left since activation, not with the full new timeout.
      theSessionTimeoutServiceJob.schedule(getRemainingSessionTime() * 1000L);
    }

    if (debugLog.isActive()) {
      debugLog.println(
        "Set session timeout for service session ["
        + theQualifiedSessionName
        + "], user " + theUserSession.getLoginName() + '.'
        );
    }

    try {
      updateState();
    } catch (RouterException e) {
      LogWriter logWriter;
      if (e.getErrorCode() == 9) {
        logWriter = debugLog;
      } else {
        logWriter = errorLog;
      }
      logWriter.println(
                                        "Failed to save service session state [" +
                                        theQualifiedSessionName + "] for user " +
                                        theUserSession.getLoginName() +
                                        " in the router driver when service session timeout was set: " +
                                        e);
    }
  }


  /**
   * Sets the accounting interim time of a service.
   * @param theInterimTime the interval between accounting updates.
   */

  public synchronized void setInterimTime(int theInterimTime) {
    // update the attributes in the service session
    theAttributes.setInterimTime(theInterimTime);

    // update the theAccountingServiceJobs
    rescheduleInterim();

    if (debugLog.isActive()) {
      debugLog.println(
        "Set interim time for service session ["
        + theQualifiedSessionName
        + "], user " + theUserSession.getLoginName() + '.'
        );
    }

    try {
      updateState();
    } catch (RouterException e) {
      LogWriter logWriter;
      if (e.getErrorCode() == 9) {
        logWriter = debugLog;
      } else {
        logWriter = errorLog;
      }
      logWriter.println(
                                        "Failed to save service session state [" +
                                        theQualifiedSessionName + "] for user " +
                                        theUserSession.getLoginName() +
                                        " in the router driver when service interim interval was set: " +
                                        e);
    }
  }


  /**
   * Get the accounting interim time of a service.
   * @return the length in seconds between accounting updates, or -1.
   */
  public long getInterimTime() {
    if(theInterimServiceJob != null) {
      // The job's interval is in milliseconds and returned in seconds. -1 when there is no interim
      // job: not timer mode, or timers cancelled.
      return ((InterimServiceJob)theInterimServiceJob).computeInterimInterval()/1000L;
    }
    return -1;
  }


  /**
   * Sets the volume quota of the session, if the current effective
   * periods allow it.
   * @param vq the volume quota
   * @return true if the volume quota was changed or false otherwise.
   */
  public boolean setSessionVolumeQuota(String vq) {
    // check overwrite
    EffectivePeriod originalConstraints = new EffectivePeriod(theAttributes.getSessionVolumeQuota());
    // The new quota is stored only when it overlaps the current quota's effective periods.
    if(originalConstraints.overlaps(vq)) {
      theAttributes.setSessionVolumeQuota(vq);

      if (debugLog.isActive()) {
        debugLog.println(
          "Set session volume quota for service session ["
          + theQualifiedSessionName
          + "], user " + theUserSession.getLoginName() + '.'
          );
      }

      try {
        updateState();
      } catch (RouterException e) {
        LogWriter logWriter;
        if (e.getErrorCode() == 9) {
          logWriter = debugLog;
        } else {
          logWriter = errorLog;
        }
        logWriter.println(
                                          "Failed to save service session state ["
                                          + theQualifiedSessionName + "] for user " +
                                          theUserSession.getLoginName() +
                                          " in the router driver when service session volume quota was set: "
                                          + e);
      }
      return true;
    }
    return false;
  }



  /**
   * Serializes this session through writeExternal, gzip-compressed when
   * Main.isCompressSerializedData() is true. Returns null when writing fails, and updateState
   * passes that result to the driver as it is.
   */
  public byte[] getOpaqueState() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      OptimizedObjectOutputStream oos;
      // if necessary create a ZIP stream
      if(Main.isCompressSerializedData()) {
        oos = new OptimizedObjectOutputStream(new GZIPOutputStream(baos));
      } else {
        oos = new OptimizedObjectOutputStream(baos);
      }
      oos.writeObject(this);
      // Closing before toByteArray flushes the object stream and, when compressing, writes the
      // gzip trailer; without it the bytes are incomplete.
      oos.close();
      return baos.toByteArray();
    } catch (IOException e) {
      errorLog.println(
                                        "Could not create ServiceSessionData: " +
                                        e);
    }
    return null;
  }


  // ** auxiliary methods
  /**
   * Performs the authorization checks on the service through the
   * service authorization plug-ins and the mutex group rules.
   */
  private final void authorizeSession()
      throws ServiceSessionActionException {
    // Send authorization event to the authentication service
    ServiceAuthEvent authEvent = new ServiceAuthEvent(theUserSession, service,
        theAttributes.getSubscriptionUsername(),
        theAttributes.getSubscriptionPassword(),
        theAttributes.getAcctSessionId());

    // Properties handed in with the attributes move into sessionProperties and are cleared from
    // the attributes. When none were given, the existing sessionProperties are kept.
    if(theAttributes.getProperties() != null) {
      sessionProperties = theAttributes.getProperties();
      theAttributes.setProperties(null);
      authEvent.setProperties(sessionProperties);
    }

    SortedSet scopes = theUserSession.getScopes();

     // definition up to service tile
     if (theAttributes.getUpStreamBandwidth() == -1) {
      // Bandwidths left at -1 take the service's required values. A non-numeric value is ignored
      // and the bandwidth stays -1.
      try {
        String srUpStreamBW = (String) service.getFieldByScopes("sspRequiredUpstreamBandwidth", scopes);
        if (srUpStreamBW != null) {
          theAttributes.setUpStreamBandwidth(Integer.parseInt(srUpStreamBW));
        }
      } catch (NumberFormatException ex) {
      }
    }
    if (theAttributes.getDownStreamBandwidth() == -1) {
      try {
        String srDownStreamBW = (String) service.getFieldByScopes("sspRequiredDownstreamBandwidth", scopes);
        if (srDownStreamBW != null) {
          theAttributes.setDownStreamBandwidth(Integer.parseInt(srDownStreamBW));
        }
      } catch (NumberFormatException ex) {
      }
    }

    authEvent.setServiceSessionName(theSessionName);
    authEvent.setServiceSessionTag(theAttributes.getSessionTag());
    authEvent.setSessionTimeout(theAttributes.getSessionTimeout());
    authEvent.setUpstreamBandwidth(theAttributes.getUpStreamBandwidth());
    authEvent.setDownstreamBandwidth(theAttributes.getDownStreamBandwidth());
    authEvent.setSessionVolumeQuota(theAttributes.getSessionVolumeQuota());

    authEvent.setAggrSessionId(theAttributes.getAggregateSessionId());
    authEvent.setAggrLoginName(theAttributes.getAggregateLoginName());
    authEvent.setAggrUserDn(theAttributes.getAggregateUserDn());
    authEvent.setAggrUserInetAddress(theAttributes.getAggregateUserIp());
    authEvent.setAggrAccountingId(theAttributes.getAggregateAccountingId());
    authEvent.setAggrAuthUserId(theAttributes.getAggregateAuthUserId());

    List substitutionStrings =
      theAttributes.getSubstitutionsAsStrings();
    if (substitutionStrings != null
      && substitutionStrings.size() > 0) {
      for (Iterator itr = substitutionStrings.iterator();
        itr.hasNext();
        ) {
        String aSubstString = (String)itr.next();
        authEvent.setSubstitution(aSubstString);
      }
    }

    ServiceManager.getLoadedServiceManager().getAuthPublisher().
        publishAuthorizeEvent(authEvent);
    service
        .getAuthEventPublisher(scopes)
        .publishAuthorizeEvent(authEvent);
    authEvent.join();

    SapLciBinding pap = getPAP();

    String denialReasons;
    if ("".equals(denialReasons = authEvent.getAuthDeniedReasons())) {

      // We need to retrieve values from the event, since a plugin
      // may have changed them.
      theAttributes.setSessionVolumeQuota(authEvent.getSessionVolumeQuota());
      theAttributes.setUpStreamBandwidth(authEvent.getUpstreamBandwidth());
      theAttributes.setDownStreamBandwidth(authEvent.
                                           getDownstreamBandwidth());
      //  If no session timeout has been set by a third party,
      // lookup and set the service session time out.
      if(authEvent.getSessionTimeout() != -1){
        theAttributes.setSessionTimeout(authEvent.getSessionTimeout());
      } else{
        // Session timeout order: the plugin's value, then the service's sspSessionTimeOut, then -1
        // for none.
        Long cSessionTimeOut = (Long) service
            .getFieldByScopes("sspSessionTimeOut",
                              theUserSession == null? null: scopes);
        theAttributes.setSessionTimeout(cSessionTimeOut == null?
                                        -1: cSessionTimeOut.intValue());
      }

      // handle substition
      try {
        List subs = authEvent.getSubstitutions();

      List parsedSubstitutions =
          SubstEngineFactory.anInstance().createSubstitutions(subs);

        Substitution sub = null;
        // Invalid substitutions are dropped one by one. If the list cannot be parsed at all, the
        // attributes keep their earlier substitutions.
        for(Iterator i = parsedSubstitutions.iterator(); i.hasNext(); ) {
          try {
            sub = (Substitution)i.next();
            sub.validate();
          } catch (SubstitutionFormatException ex) {
            i.remove();
            errorLog.println(
              "Invalid substitution [" + sub.toString() +
                  "] was specified for using in the activation of service session" +
                  theQualifiedSessionName + " for user " +
                  theUserSession.getLoginName() + ". The substitution was " +
                  "set by service auth plug-in, but will not be used.");
          }
        }

        theAttributes.setSubstitutions(parsedSubstitutions);
      } catch (SubstitutionFormatException ex2) {
        errorLog.println(
            "Unparsable substitutions were specified for using in the activation of service session" +
            theQualifiedSessionName + " for user " +
            theUserSession.getLoginName() + ". The substitutions were " +
            "set by service auth plug-in, but will not be used.");
      }

      theAttributes.setInterimTime(authEvent.getAcctInterimTime());

      //  Make the RADIUS class provided by the auth event
      // the RADIUS class to be used.
      theRadiusClass = authEvent.getRadiusClass();

      // -- store radius session ID
      theRadiusSessionId = authEvent.getSessionId();

      theReplyMessages = authEvent.getReplyMessages();

      // idleTimeout changes only when a plugin set it. Plugins give seconds; the field holds
      // milliseconds.
      if(authEvent.setByPlugin()) {
        idleTimeout = authEvent.getIdleTimeout() *1000;
      }

      // -- store the properties
      sessionProperties = authEvent.getProperties();

      if(debugLog.isActive()) {
        debugLog.println("check mutex group rules for " + theQualifiedSessionName + " for user "
                                         + theUserSession.getLoginName());
      }

      // check mutex group rules.
      // create the set of names of the user's services
      HashSet subscribedServices = new HashSet();
      // Only service names count for mutex rules, so several sessions of one service count once.
      // With no other sessions the access manager is not consulted.
      for (Iterator iterator = theUserSession.getAllSessionNames().iterator(); iterator.hasNext();) {
        String sessionName = (String) iterator.next();
        // get the name of each service from each session
        subscribedServices.add(ServiceManager.getServiceName(sessionName));
      }

      // subscriber must have at least one subscription
      if (subscribedServices.size() > 0) {
        // check all subscriptions against the new one
        String blocker = AccessManager.getAccessManager().blockActivation(service.getName(), scopes, subscribedServices);
        // A blocker refuses activation with a config exception. Otherwise services in the
        // deactivate list are stopped, with cause 6, before this session activates.
        if(blocker != null) {
          if (debugLog.isActive()) {
            debugLog.println("Failed to activate service session ["
                             + theQualifiedSessionName + "] for user "
                             + theUserSession.getLoginName()
                             + ". Service mutex group manager denied it.");
          }
          throw new ServiceSessionConfigException(blocker, 0);
        } else {
          // based on rules, define the set of subscriptions to be terminated
          Set deactivateList = AccessManager.getAccessManager().getDeactivateList(service.getName(), scopes, subscribedServices);
          if(deactivateList != null) {
            for (Iterator iterator = deactivateList.iterator(); iterator.hasNext();) {
              String serviceName = (String) iterator.next();
              for (Iterator iter = theUserSession.getAllSessionNames().iterator(); iter.hasNext();) {
                String sessionName = (String) iter.next();
                String otherServiceName = ServiceManager.getServiceName(sessionName);
                String otherSubscriptionName = ServiceManager.getBaseName(sessionName);
                if(otherServiceName.equals(serviceName)) {
                  // Stops every session of that subscription, not only the matched one.
                  theUserSession.stopAllSessions(otherSubscriptionName, 6);
                }
              }
            }
          }
        }
      }

    } else {
      audit.logServiceActivationDenied(theUserSession.getLoginName(),
                                       pap.getClassificationContext().
                                       getInterfaceName(),
                                       pap.getRouterName(),
                                       pap.getClassificationContext().
                                       getUserIpAddress().getHostAddress(),
                                       theQualifiedSessionName,
                                       denialReasons);

      if (debugLog.isActive()) {
        debugLog.println("Failed to activate service session ["
                         + theQualifiedSessionName + "] for user "
                         + theUserSession.getLoginName()
                         + ". Service authorization plug-in denied it.");
      }

      throw new ServiceSessionStateException(denialReasons, 0);
    }
  }


  /**
   * Replaces the baseline and saves it to the driver. Ignored once deactivation has started.
   */
  synchronized void updateAccountingBaseline(AccountingData2 accounting) {
    if (accounting != null && theTerminateCause == -1) {
      bytesIn = accounting.getBytesIn();
      packetsIn = accounting.getPacketsIn();
      bytesOut = accounting.getBytesOut();
      packetsOut = accounting.getPacketsOut();
      if (debugLog.isActive()) {
        debugLog.println(
          "Accounting baseline done for [ "
          + theQualifiedSessionName
          + "], user "
          + theUserSession.getLoginName()
          + '.'
          );
      }
      try {
        updateState();
      } catch (RouterException e) {
        LogWriter logWriter;
        if (e.getErrorCode() == 9) {
          logWriter = debugLog;
        } else {
          logWriter = errorLog;
        }
        logWriter.println(
                                          "Failed to save service session state [" +
                                          theQualifiedSessionName + "] for user " +
                                          theUserSession.getLoginName() +
                                          " in the router driver when accounting baseline was done: " +
                                          e);
      }
    }
  }

  /**
   * Adds to the baseline without saving state. Also ignored once deactivation has started.
   */
  protected final synchronized void incrementAccountingBaseline(AccountingData2 accounting) {
    if (accounting != null && theTerminateCause == -1) {
      bytesIn += accounting.getBytesIn();
      packetsIn += accounting.getPacketsIn();
      bytesOut += accounting.getBytesOut();
      packetsOut += accounting.getPacketsOut();
      if (debugLog.isActive()) {
        debugLog.println(
          "Accounting baseline done for [ "
          + theQualifiedSessionName
          + "], user " +
          theUserSession.getLoginName()
          + '.'
          );
      }
    }
  }

  /**
   * Adds the stored baseline to a router sample in place and returns the same object; null passes
   * through. Example: baseline 1000 bytes in plus a sample of 200 gives 1200.
   */
  protected final synchronized AccountingData2 addStoredBaseline(AccountingData2 realAccounting) {
    if(realAccounting == null) {
      return realAccounting;
    }
    realAccounting.setBytesIn(bytesIn + realAccounting.getBytesIn());
    realAccounting.setPacketsIn(packetsIn + realAccounting.getPacketsIn());
    realAccounting.setBytesOut(bytesOut + realAccounting.getBytesOut());
    realAccounting.setPacketsOut(packetsOut + realAccounting.getPacketsOut());

    return realAccounting;
  }


  /**
   * Returns the service.
   * @return a service
   */

  public synchronized Service getService() {
    return service;
  }


  /**
   * Returns the RADIUS session ID.
   * @return a RADIUS session ID
   */

  public String getRadiusSessionId() {
    return theRadiusSessionId;
  }


  /**
   * Returns the session name.
   * @return a session name
   */

  public String getSessionName() {
    return theSessionName;
  }


  /**
   * Returns the subscription name.
   * @return a subscription name
   */

  public String getSubscriptionName() {
    return theSubscriptionName;
  }


  /**
   * Returns the service name.
   * @return a service name
   */
  public synchronized String getServiceName() {
    return service.getName();
  }


  /**
   * Returns the service session name.
   * @return a service session name (two
   * dimensions including the subscription name
   * and session name.
   */

  public String getQualifiedSessionName() {
    return theQualifiedSessionName;
  }


  /**
   * Returns the RADIUS Class Attributes.
   * @return the RADIUS Class Attributes or null.
   */
  public String[] getRadiusClass() {
    return theRadiusClass;
  }

  public UserSession getUserSession() {
    return theUserSession;
  }

  public String getRouterName() {
    SapLciBinding pap = getPAP();
    return pap == null ? null : pap.getRouterName();
  }

  protected RouterDriver getRouterDriver() throws RouterDriverException {
    return theUserSession.getRouterDriver();
  }

  /**
   * Returns an attribute of the Service object.
   * @return an attribute
   */

  public synchronized Object getServiceAttribute(String attrName) {
    return service.getFieldByScopes(attrName, theUserSession.getScopes());
  }


  public SapLciBinding getPAP() {
    return (theUserSession == null) ? null : theUserSession.getPAP();
  }


  /**
   * Returns null; subclasses with a provisioning set override it.
   */
  public ProvisioningSet getProvisioningSet() {
    return null;
  }


  /**
   * Does nothing; subclasses with a provisioning set override it.
   */
  public void setProvisioningSet(ProvisioningSet provisioningSet) { }


  protected final synchronized void updateState() throws RouterException {

    getRouterDriver().updateState(theStateHandle, getOpaqueState(), null);
    if (debugLog.isActive()) {
      debugLog.println("Saved service session state [ "
                                       + theQualifiedSessionName + "], user "
                                       + theUserSession.getLoginName()
                                       + " in the router driver.");
    }
  }
  
  public long getStartTime() {
    return theStartTime;
  }


  public Date getDateStartTime() {
    return new Date(theStartTime);
  }

  public long getSessionTime() {
    // 0 means the session time is the session's age; any other value is returned unchanged.
    if(theSessionTime == 0) {   // Return dynamic session time
      return System.currentTimeMillis() - getStartTime();
    }
    return theSessionTime;      // Return static session time
  }
  
  protected void setSessionTime(long t) {
    theSessionTime = t;
  }

  /**
   * Builds the same key as activate. An empty subscription gives ""; a null, empty or default
   * session name gives the subscription name alone.
   */
  public static String getServiceSessionName(String subscriptionName,
      String sessionName) {
    if (subscriptionName == null || subscriptionName.length() == 0) {
      return "";
    }
    if (sessionName == null || sessionName.length() == 0
        || DEFAULT_SESSION_NAME.equals(sessionName)) {
      return subscriptionName;
    }
    return new StringBuffer()
      .append(subscriptionName)
      .append('\u001e')
      .append(sessionName)
      .toString();
  }


  /**
   * Gets the user state handle.
   * @return the handle to use when communicating
   * directly with the router driver.
   */

  public RouterSerializable getUserStateHandle() {
    return userStateHandle;
  }


  /**
   * Get the session properties set by the authentication plugins.
   * @return a set of strings
   */
  public Set getProperties() {
    return sessionProperties.toStringSet();
  }


  protected boolean isZombie() {
    return false;
  }


  /**
   * reschedule the timer for accounting purposes
   */
  public synchronized void rescheduleInterim() {
    if(theInterimServiceJob != null) {
      theInterimServiceJob.scheduleNext();
    }
  }


  /**
   * Returns true if the service session is affected by a change of
   * the given service.
   * @return true if the given service is the service of this session
   */
  public boolean isAffectedByServiceChange(String serviceName) {
    return getServiceName().equals(serviceName);
  }


// -- Serialisation methods
  /**
   * Reads the object from serialised stream.
   * @param input the input stream from which the object has to be
   * initialised
   * @exception IOException if a read error occurs during serialisation.
   * @exception ClassNotFoundException if the ServiceSession
   * class is not found.
   */
  @SuppressWarnings("unchecked")
  public void readExternal(ObjectInput input)
      throws IOException, ClassNotFoundException {
    // The layout is the version int, a byte length, then a block holding the fields. Reading the
    // whole block first keeps the outer stream aligned even when a newer writer appended fields
    // this reader skips.
    int version = input.readInt ( );

    int byteLength = input.readInt ( );
    byte dataStream[] = new byte[byteLength];

    input.readFully(dataStream);
    input = new OptimizedObjectInputStream(new ByteArrayInputStream(dataStream));

    // Every version has these. Later fields are read only for versions that wrote them; otherwise
    // they keep the resetFields defaults.
    if (version >= 1) {
      theSubscriptionName = input.readUTF ( );
      theSessionName = input.readUTF ( );
      if (DEFAULT_SESSION_NAME.equals(theSessionName)) {
        theQualifiedSessionName = theSubscriptionName;
      } else {
        theQualifiedSessionName = new StringBuffer()
          .append(theSubscriptionName)
          .append('\u001e')
          .append(theSessionName)
          .toString();
      }
      theAttributes = (ServiceSessionAttributes)input.readObject ( );
      int length = input.readInt ( );
      // A count of 0 stands for both a null and an empty array; both read back as null.
      if (length != 0) {
        theRadiusClass = new String [length];
        for (int i = 0; i < length; i++) {
          theRadiusClass[i] = input.readUTF ( );
        }
      } else {
        theRadiusClass = null;
      }
      theRadiusSessionId = input.readUTF ( );
      theStartTime = input.readLong ( );
      // This holds what writeExternal took from the user session's state handle.
      userStateHandle = (RouterSerializable)input.readObject ( );
      bytesIn = input.readLong ( );
      packetsIn = input.readLong ( );
      bytesOut = input.readLong ( );
      packetsOut = input.readLong ( );
      idleTimeout = input.readInt ( );
    }

    // Added Version 2
    if (version >= 2) {
      wrapped = input.readBoolean ( );
      // A restored value other than -1 makes deactivation ignore the session.
      theTerminateCause = input.readInt ( );
    } else {
      wrapped = false;
    }

    // Each property is one key=value string, as writeExternal writes it.
    if (version >= 3) {
      sessionProperties = new AttributeMap();
      int count = input.readInt ( );
      if(count > 0) {
        for (int i = 0; i < count; i++) {
          sessionProperties.addKeyValue(input.readUTF());
        }
      }
    } else {
      sessionProperties = new AttributeMap();
    }
    if (version >= 4) {
      licenseRequired = input.readBoolean ( );
    } else {
      // Streams older than version 4 count as holding a license.
      licenseRequired = true;
    }

    // Before version 5 theSessionTime stays 0, so the session time is computed from the start
    // time.
    if (version >= 5) {
      theSessionTime = input.readLong();
    }

    // The service is looked up by subscription name below rather than read, so it follows the
    // loaded configuration and is null if that service is no longer loaded.
    input.close ( );

    // Instead of reading the service we look it up by subscription name
    service = ServiceManager.getLoadedServiceManager().
        getService(theSubscriptionName);
  }


  /**
   * Writes the object onto the serialised stream.
   * @param output the Outputstream to which the object has to be
   * serialised.
   * @exception IOException if a write error occurs during serialisation.
   */

  public void writeExternal(ObjectOutput output) throws IOException {
    // Fields must be written in exactly the order readExternal reads them. Adding one means
    // bumping SESSION_VERSION and guarding the read with it.
    ByteArrayOutputStream bos = new ByteArrayOutputStream ( );
    ObjectOutput oos = new OptimizedObjectOutputStream(bos);

    // writeUTF rejects null, so both names and theRadiusSessionId must be set before serializing.
    // Each string is limited to 65535 encoded bytes.
    oos.writeUTF(theSubscriptionName);
    oos.writeUTF(theSessionName);
    oos.writeObject(theAttributes);
    if (theRadiusClass != null) {
      oos.writeInt(theRadiusClass.length);
      for (int i = 0; i < theRadiusClass.length; i++) {
        oos.writeUTF(theRadiusClass[i]);
      }
    } else {
      oos.writeInt(0);
    }
    oos.writeUTF(theRadiusSessionId);
    oos.writeLong(theStartTime);
    // The user session's handle is stored, not userStateHandle, so theUserSession must be non-null
    // here.
    oos.writeObject(theUserSession.getStateHandle());
    oos.writeLong(bytesIn);
    oos.writeLong(packetsIn);
    oos.writeLong(bytesOut);
    oos.writeLong(packetsOut);
    oos.writeInt(idleTimeout);

    oos.writeBoolean(wrapped);
    oos.writeInt(theTerminateCause);
    // A null or empty map is written as count 0.
    if (sessionProperties != null && !sessionProperties.isEmpty()) {
      oos.writeInt(sessionProperties.size());
      for (Iterator iter = sessionProperties.entrySet().iterator(); iter.hasNext();) {
        Map.Entry entry = (Map.Entry) iter.next();
        // Key and value are joined with '=' and split back by addKeyValue on reading.
        oos.writeUTF(new StringBuffer().append(entry.getKey()).append('=').append(entry.getValue()).toString());
      }
    } else {
      oos.writeInt(0);
    }

    oos.writeBoolean(licenseRequired);
    oos.writeLong(theSessionTime);

    oos.close ( );
    // The inner stream is closed before its size is taken, so the length prefix covers everything
    // written.
    output.writeInt(SESSION_VERSION);
    output.writeInt(bos.size ( ));
    output.write(bos.toByteArray ( ));
  }


  /**
   * Sets the state handle of service session to the given argument.
   * @param newState the new state handle of this service session
   */

  public void setStateHandle(RouterSerializable newState) {
    theStateHandle = newState;
  }


  /**
   * Returns the state handle of service session.
   * @return the state handle
   */
  public RouterSerializable getStateHandle() {
    return theStateHandle;
  }


  /**
   * Return true if attributes of the session require restarting
   * the session.
   */
  public boolean needRestartService() {
    return false;
  }

  public synchronized void updateService(Service service) {
    this.service = service;
  }
 
  public int getVersion() {
    return SESSION_VERSION;
  }


  public AccountingData2 getAcct() {
    return theUserSession == null ? null : (AccountingData2)theUserSession.latestAcct.get(theQualifiedSessionName);
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("\n        version=" + SESSION_VERSION);
    sb.append("\n        subscriptionName=" + theSubscriptionName);
    sb.append("\n        sessionName=" + theSessionName);
    sb.append("\n        startTime="
                                    + new Date(theStartTime));
    sb.append("\n        radiusSessionId="
                                    + theRadiusSessionId);
    sb.append("\n        radiusClass=" + theRadiusClass);
    return sb.toString();
  }

  public synchronized void toXML(SAEObjectXMLHelper helper, String UserRadiusSessinId) {
    Map map = new HashMap();

    map.put("Subscription Name", theSubscriptionName);
    map.put("Session Name", theSessionName);
    map.put("Service name", service.getName());
    map.put("Start time", new Date(theStartTime));
    map.put("RADIUS session ID", theRadiusSessionId);
    map.put("Radius Class", theRadiusClass);
    map.put("Reply Messages", theReplyMessages);
    map.put("Session Properties", sessionProperties);
    map.put("Service Session Version", String.valueOf(SESSION_VERSION));

    AccountingData2 acct = (AccountingData2)getUserSession().latestAcct.get(theQualifiedSessionName);
    if(acct == null) {
      acct = new AccountingData2();
    }
    map.put("Bytes from user", new StringBuffer().append(acct.getBytesIn()).toString());
    map.put("Bytes to user", new StringBuffer().append(acct.getBytesOut()).toString());

    map.put("Packets from user", new StringBuffer().append(acct.getPacketsIn()).toString());
    map.put("Packets to user", new StringBuffer().append(acct.getPacketsOut()).toString());

    map.putAll(theAttributes.getAttributes());

    map.put("User RADIUS Session ID", UserRadiusSessinId);

    helper.addSAEObject("Service Session", map);

    ProvisioningSet pSet = getProvisioningSet();
    if(pSet != null) {
      pSet.toXML(helper, theRadiusSessionId);
    }
  }

  protected void setWrapped(boolean wrapped) {
    this.wrapped = wrapped;
  }

  protected boolean isWrapped() {
    return wrapped;
  }

  protected RouterSerializable getWrappedSessionHandle() {
    return null;
  }

  protected void setWrappedServiceSession(ServiceSession session) {
    throw new UnsupportedOperationException(
      "This service session does not support setWrappedServiceSession");
  }


  protected ServiceSession getWrappedServiceSession() {
    return null;
  }


  public void publishSyncStart() {
    ServiceTrackingEvent trackEvent = new
                                      ServiceTrackingEvent(theUserSession,
                                                           service,
                                                           getAgent());

    // put up the service properties
    trackEvent.setProperties(sessionProperties.toStringSet());
    trackEvent.setSessionTimeout(theAttributes.getSessionTimeout());

    ServiceManager.getLoadedServiceManager().getTrackingPublisher().
        publishSyncStartTrackingEvent(trackEvent);

    getService().getTrackingEventPublisher(theUserSession.getScopes()).
        publishSyncStartTrackingEvent(trackEvent);
  }

  /**
   * Notification when a session is discarded
   */
  public void discarded() {
  }


  private final boolean isAdjustSessionTime() {
    // Defaults to true when the property is missing.
    if("true".equalsIgnoreCase(Main.theSystemProperties.
        getProperty("AccountingMgr.adjustSessionTime", "true"))) {
      return true;
    }
    return false;
  }

  /**
   * After this, getInterimTime returns -1 and rescheduleInterim does nothing.
   */
  protected synchronized void cancelTimers() {
    if(theInterimServiceJob != null) {
      theInterimServiceJob.stop();
      theInterimServiceJob = null;
    }
    if(theSessionTimeoutServiceJob != null) {
      theSessionTimeoutServiceJob.stop();
      theSessionTimeoutServiceJob = null;
    }
  }

  protected void setLicenseRequired(boolean licenseRequired) {
    this.licenseRequired = licenseRequired;
  }

  public boolean isLicenseRequired() {
    return licenseRequired;
  }


  protected void setAgent(ServiceSession agent) {
    if(this.agent == null) {
      this.agent = agent;
    } else {
      throw
        new AssertionError(
          "Attempting to set the agent on the service session: "
          + theQualifiedSessionName
          + "multiple times"
          );
    }
  }

  protected ServiceSession getAgent() {
    return agent;
  }


  public void setUserStateHandle(RouterSerializable userStateHandle) {
    this.userStateHandle = userStateHandle;
  }


  /**
   * update the state handle which has been changed on restart
   * @param newStateHandle
   */
  public void updateStateHandle(RouterSerializable newStateHandle)
    throws RouterException {
    // The new handle is saved to the driver immediately, so a failure leaves the handle set but
    // unsaved.
    setStateHandle(newStateHandle);
    updateState();
  }

  private final synchronized boolean isRouterDormant() {
    return UserManager.getInstance().isRouterDormant(getRouterName());
  }

  public boolean isSecretService() {
    // True only when isVisible equals "true", ignoring case; a missing field gives false.
    String visible = (String)getService().getFieldByScopes("isVisible", theUserSession.getScopes());
    return Boolean.TRUE.toString().equalsIgnoreCase(visible);
  }


  protected void setWasActivated(boolean wasActivated) {
    this.wasActivated = wasActivated;
  }

  protected boolean wasActivated() {
    return wasActivated;
  }

  public void setReactivating(boolean reactivating){
    this.reactivating = reactivating;
  }

  public boolean isTimingOut() {
    return timingOut;
  }

  public void setTimingOut(boolean timingOut) {
    this.timingOut = timingOut;
  }

  /**
   * Counts idle-timeout deactivations across all sessions; guarded by the class lock.
   */
  public synchronized static int getNumberServiceIdleTimeout() {
      return idleTimeoutCount;
  }

  private static final synchronized void
  incrementIdleTimeoutCount() {
      idleTimeoutCount++;
  }



  protected final  synchronized void resetLastAcct(){
      // Keeps the last sample time but zeros its counters, so any nonzero counter in the next
      // sample counts as activity.
      lastAccounting = new AccountingData2(lastAccounting.getCreationTime(), 0L, 0L);
  }

  private final void resetFields() {
    theSessionTime = 0;

    theRadiusClass = null;
    theReplyMessages = null;
    idleTimeout = -1;
    wrapped = false;
    theTerminateCause = -1;

    sessionProperties = new AttributeMap();
    licenseRequired = true;
    agent = null;
    wasActivated = false;
    reactivating = false;


    // zero out all counters. account baselines will be used to adjust
    lastAccounting = new AccountingData2(System.currentTimeMillis() - 1, 0L, 0L);
    // Idle time is counted from construction until the first counter rise.
    lastActivityTime = lastAccounting.getCreationTime();
    timingOut = false;
  }

  // Constructors for externalizable object
  public ServiceSession() {
    // Used for deserialization. Names, start time and counters come from readExternal, and
    // adjustSessionTime from init.
    resetFields();
  }

/**
 * Base constructor
 */
 protected ServiceSession(String subscriptionName){
   // The service is resolved now. Construction time becomes the start time that session time,
   // remaining timeout and the RADIUS session ID are based on.
   resetFields();
   theSubscriptionName = subscriptionName;
   service = ServiceManager.getLoadedServiceManager().getService(subscriptionName);

   theStartTime = System.currentTimeMillis ( );

   adjustSessionTime = isAdjustSessionTime();

   // update later after the auth has decided which instance
   licenseRequired = true;
 }


  /**
   * Private class to hold the result of a interim update check
   * for idle timeout.
   */
  private static class IdleCheckResult {
    ServiceTrackingEvent event;
    boolean idle;
    long idleTime;

    ServiceTrackingEvent getEvent() { return event; }
    boolean isIdle() { return idle; }
    long getIdleTime() { return idleTime; }

    private final void reset() {
      event = null;
      idle = false;
      idleTime = -1;
    }

    IdleCheckResult(ServiceTrackingEvent event,
                    boolean idle,
                    long idleTime) {
      reset();
      this.event = event;
      this.idle = idle;
      this.idleTime = idleTime;
    }
  }
}

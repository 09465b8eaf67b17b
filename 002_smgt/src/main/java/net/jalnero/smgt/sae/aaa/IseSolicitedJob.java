/*
 * Runs one Diameter request received from an ISE router as a scheduler job. runJob reads the
 * command code and sends AA requests on by Juniper-Request-Type, accounting requests by
 * Accounting-Record-Type, and session-termination and SRQ requests to their own handlers. Each
 * handler reads the parsed AVP map, where each key maps to a list whose first element is taken as
 * the single value. It then updates router and session state through the IseRouterDriver and
 * usually answers through the router's PPR channel, using an answer built by
 * SolicitedReplyFactory. Threads waiting elsewhere are woken through the monitors of the router's
 * fast-sync map, its accounting-data map and the session object.
 */
package net.jalnero.smgt.sae.aaa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.diameter.avp.AccountingInputOctets;
import net.jalnero.smgt.diameter.avp.AccountingInputPackets;
import net.jalnero.smgt.diameter.avp.AccountingOutputOctets;
import net.jalnero.smgt.diameter.avp.AccountingOutputPackets;
import net.jalnero.smgt.diameter.avp.AccountingRecordType;
import net.jalnero.smgt.diameter.avp.AcctSessionTime;
import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.avp.JuniperAcctCollect;
import net.jalnero.smgt.diameter.avp.JuniperAcctRecord;
import net.jalnero.smgt.diameter.avp.JuniperIfName;
import net.jalnero.smgt.diameter.avp.JuniperMacAddress;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailed;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailedCause;
import net.jalnero.smgt.diameter.avp.JuniperPolicyFailedReason;
import net.jalnero.smgt.diameter.avp.JuniperPolicyInstall;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperPolicySuccess;
import net.jalnero.smgt.diameter.avp.JuniperRequestType;
import net.jalnero.smgt.diameter.avp.JuniperSynchronization;
import net.jalnero.smgt.diameter.avp.JuniperSynchronizationType;
import net.jalnero.smgt.diameter.avp.TerminationCause;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServer;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Flow;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.classify.DhcpClassifier;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.EquipRegLdapDataManager;
import net.jalnero.smgt.sae.dhcp.DhcpAuthEventImpl;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.dhcp.OptionError;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;
import net.jalnero.smgt.sae.router.diameter.ISESession;
import net.jalnero.smgt.sae.router.diameter.IseRouterDriver;
import net.jalnero.smgt.sae.router.diameter.RouterDhcpContext;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.ServiceSessionActionException;
import net.jalnero.smgt.sae.session.UCCImpl;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.AuthProfile;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.util.MacCache;

/**
 * Each instance carries one received request, with its origin host and realm, message name and AVP
 * map fixed at construction, and is executed once by the scheduler under its Flow; the constants
 * interface gives the handlers unqualified access to the Diameter constants.
 */
public class IseSolicitedJob extends Job implements DiameterConstants {

  /**
   * There is one writer per level byte for the same category; debug output is always guarded by
   * isActive, so its message strings are only built when that level is on.
   */
  private static LogWriter s_debug = LogWriter.getLogWriter("ISESolicitedJob", (byte) 10);
  private static LogWriter s_info  = LogWriter.getLogWriter("ISESolicitedJob", (byte) 20);
  private static LogWriter s_warn  = LogWriter.getLogWriter("ISESolicitedJob", (byte) 40);
  private static LogWriter s_error = LogWriter.getLogWriter("ISESolicitedJob", (byte) 50);


  /**
   * the ISE router driver this solicited job belongs to
   */
  private IseRouterDriver router;

  /**
   * the ISE session that this solicited job is working on
   */
  private ISESession session;

  /**
   * the Session-Id in the SAE domain
   */
  private String sessionId;

  /**
   * the client server at where the ISE solicited message is received
   */
  private DiameterServer server;

  /**
   * the Origin-Host in the solicited message to reply to
   */
  private String originHost;

  /**
   * the Origin-Realm in the solicited message to reply to
   */
  private String originRealm;

  /**
   * the message name of the solicited message to reply to
   */
  private String messageName;

  /**
   * the diameter messaage to reply to
   */
  private Message request;

  /**
   * the parsed attribute-value pair map of the solicited message
   */
  private Map avps;

  /**
   * the time when this job is started, in milliseconds, from January 1, 1970
   */
  private long startTime;

  /**
   * When this flag is set, ignore the request behind the job
   */
  private boolean noOp;

  /**
   * process the ISE solicited request unless this is a no-op job
   */
  protected void runJob() {
    // The worker thread's name is saved so the finally block can restore it; during the job the
    // thread is renamed "routerName-sessionId" so that log lines name the session being handled.
    Thread t = Thread.currentThread();
    String oldName = t.getName();
    t.setName(new StringBuffer().append(this.router.getRouterName()).append('-').append(this.sessionId).toString());
    // startTime is read later by handleInitialAar, which passes the elapsed milliseconds of the
    // job to the router.
    this.startTime = System.currentTimeMillis();
    // These router calls run for every job, no-op jobs included, before any dispatch; the job's
    // age and the flow's age are narrowed to int with a cast, which truncates values beyond the
    // int range.
    this.router.stop();
    this.router.setRetryCount((int)this.getAge());
    this.router.setMaxSessions((int)this.flow.getAge());
    try {
      if (this.noOp) {
        if (s_debug.isActive()) {
          s_debug.println(new StringBuffer("starting NO_OP Job for router: ").append(this.router.getRouterName()).toString());
        }
      } else {
        // The top eight bits of the header word hold the command flags, so the mask keeps the
        // 24-bit command code; for example 0x80000109 & 0x00FFFFFF = 0x109 = 265, which goes to
        // dispatchRequestType.
        int cmdCode = (this.request.commandFlagsAndCode) & 0x00FFFFFF;
        // Each supported code calls a router counter method before its handler runs; an unknown
        // code is only logged, and no answer is sent for it.
        switch (cmdCode) {
        case 265: this.router.incrementNumberSapsCreated(); this.dispatchRequestType(); break;
        case 271: this.dispatchAccounting(); break;
        case 275: this.router.incrementNumberPprReceived(); this.handleSessionTermination(); break;
        case 277: this.router.incrementNumberPprErrors(); this.handleSrq(); break;
        default:
          s_warn.println(new StringBuffer("unsupported command code in message[")
                         .append(this.messageName).append("]: ").append(cmdCode).toString());
          break;
        }
      }
    } catch (Exception e) {
      // Any exception that escapes a handler, runtime ones included, is caught and logged here; no
      // error answer is built at this point, so the request stays unanswered unless the handler
      // had already replied.
      s_error.println(new StringBuffer("cannot send the reply for message[")
                      .append(this.messageName).append("] due to: ").toString(), e);
    } finally {
      // The name is restored in finally so the thread does not keep the session-specific name once
      // this job ends, whatever the outcome.
      t.setName(oldName);
    }
  }


  /*------------------- seperate the Juniper-Request-Type handling ------------------*/

  /**
   * dispatch the ISE solicited AAR request based on the value of juniper-request-type
   */
  private final void dispatchRequestType() {
    // A missing or empty Juniper-Request-Type list is answered with 5005, MISSING_AVP in the
    // Diameter result codes; an empty JuniperRequestType instance names the absent AVP in the
    // answer.
    List list = (List)this.avps.get(JuniperRequestType.KEY);
    if (list == null || list.size() == 0) {
      s_warn.println(new StringBuffer("'Juniper-Request-Type' is missing in the AAR message: ")
                     .append(this.messageName).toString());
      JuniperRequestType jArg = new JuniperRequestType();
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5005, this.originHost,
                                                              this.originRealm, null, null, jArg));
      return;
    }
    // Only the first AVP is read. Value 1 goes to address authentication, 2 to the initial or
    // secondary AAR, and 3 to synchronization; any other value is answered with 5004 naming this
    // AVP.
    JuniperRequestType jRequestType = (JuniperRequestType)list.get(0);
    int requestType = jRequestType.getValue();
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("juniper-request-type in msg[").append(this.messageName).append("]: ")
                      .append(requestType).toString());
    }
    switch (requestType) {
    case 1:
    {
      this.router.incrementNumberSapsRemoved();
      this.handleAddressAuth();
    }
    break;
    case 2:
    {
      // A null session means the job was built without a session for this id, so this is treated
      // as the initial AAR; with an existing session the AAR reports policy results and goes to
      // handleSecondaryAar.
      if (this.session == null) {
        this.router.incrementNumberPapsRemoved();
        this.session = new ISESession(this.router);
        try {
          // Attributes are applied before the session is put into the router, so a session whose
          // AVPs fail is never registered; the answer is 5004, INVALID_AVP_VALUE, naming the
          // attribute type that failed.
          this.session.applyAttributes(this.avps);
          if (s_debug.isActive()) {
            s_debug.println("created a new session object");
          }
          this.router.putSession(this.sessionId, this.session);
        } catch (DiameterSession.DiameterAttributeException a) {
          s_warn.println(new StringBuffer("interface init failed for message[").append(this.messageName)
                         .append("] due to AVP[").append(a.getAttributeType().getName()).append("]: ").append(a)
                         .append(". Sending reply with result code INVALID_AVP_VALUE").toString());
          DiameterClientImpl pprChannel = this.router.getPprChannel();
          pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5004, this.originHost,
                                                            this.originRealm, null, null, a.getAttributeType()));
          return;
        }
        try {
          // syncPending stays true for the whole initial AAR and is cleared in finally, even when
          // handleInitialAar throws.
          this.session.setSyncPending(true);
          this.handleInitialAar();
        } finally {
          this.session.setSyncPending(false);
        }
      } else { // session already exists
        this.router.incrementNumberLoginAttempts();
        this.handleSecondaryAar();
      }
    }
    break;
    case 3:
    {
      this.router.incrementNumberPapsCreated();
      // A missing Juniper-Synchronization AVP leaves value at -1 and jSync null; that lands in the
      // invalid branch below, which answers 5005 with an empty AVP.
      List syncAvps = (List)this.avps.get(JuniperSynchronization.KEY);
      JuniperSynchronization jSync = null;
      int value = -1;
      if (syncAvps != null && syncAvps.size() > 0) {
        jSync = (JuniperSynchronization)syncAvps.get(0);
        value = jSync.getValue();
      }
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("juniper-synchronization in msg[").append(this.messageName).append("]: ").append(value).toString());
      }
      // Value 1 is a sync for one existing session. Values 2 and 3 both rebuild the session from a
      // full-sync AAR, and 3 also starts syncSessions once the answer is sent.
      if (value == 1) {
        this.handleSessionSyncAar();
      } else if (value == 2 || value == 3) {
        if (this.session == null) {
          this.session = new ISESession(this.router);
          try {
            // Unlike the initial AAR, attribute errors here are only logged, so a session whose
            // attributes were only partly applied still takes part in the synchronization.
            this.session.applyAttributes(this.avps);
          } catch (DiameterSession.DiameterAttributeException a) {
            s_warn.println(new StringBuffer("interface init failed for sync AAR[").append(this.messageName)
                           .append("] due to AVP[").append(a.getAttributeType().getName()).append("]: ").append(a)
                           .append(". Ignore the exception.").toString());
          }
          // Once synchronization has begun, the new sync session is not registered; the router is
          // sent an ASR for it, and the AAR is answered with 5012, UNABLE_TO_COMPLY.
          if (this.router.isSyncInProgress()) {
            s_error.println("received sync AAR after synchronization started");
            DiameterClientImpl pprChannel = this.router.getPprChannel();
            pprChannel.sendAsr(this.session);
            pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5012, this.originHost,
                                                              this.originRealm, null, null, null));
            return;
          }
          if (s_debug.isActive()) {
            s_debug.println("created a new session object for sync");
          }
          // The session is flagged in-sync, registered and added to the unsynced set before
          // handleFullSyncAar logs it in, so the router tracks it from the start of the login.
          this.session.setInSync(true);
          this.router.putSession(this.sessionId, this.session);
          this.router.addUnsyncedSession(this.session);
          this.handleFullSyncAar(value);
        } else {
          // A full-sync AAR for a session the router already knows is acknowledged with 2001 and
          // leaves the existing session unchanged.
          s_warn.println(new StringBuffer("session object already exists for sync AAR[").append(this.messageName)
                         .append("].").toString());
          DiameterClientImpl pprChannel = this.router.getPprChannel();
          pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 2001, this.originHost,
                                                            this.originRealm, null, null, null));
        }
      } else {
        // The answer is 5004 with the received AVP when a value other than 1, 2 or 3 was sent, and
        // 5005 with a new empty JuniperSynchronization when none was sent.
        s_warn.println("juniper-synchronization is invalid");
        DiameterClientImpl pprChannel = this.router.getPprChannel();
        pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, (jSync==null) ? (5005) : (5004),
                                                            this.originHost, this.originRealm, null, null,
                                                            (jSync==null) ? (new JuniperSynchronization()) : jSync));
      }
    }
    break;
    default:
    {
      // An unsupported request type, for example 4, is answered with 5004, and the answer names
      // the received Juniper-Request-Type AVP.
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5004, this.originHost,
                                                              this.originRealm, null, null, jRequestType));
    }
    break;
    }
  }

  private final void handleAddressAuth() {
    // The router's local part serves as the interface name for the profile staleness check and for
    // both data-manager lookups; pep comes from Juniper-If-Name.
    String ifName = this.router.getLocalPart();

    String pep = null;
    List list = (List)this.avps.get(JuniperIfName.KEY);
    // Without Juniper-If-Name, pep stays null and the lookup goes on with it rather than rejecting
    // the request.
    if (list == null || list.size() <= 0) {
      s_warn.println(new StringBuffer("missing JuniperIfName: ").append(this.messageName).toString());
      // try an inexact address lookup anyway
    } else {
      JuniperIfName name = (JuniperIfName) list.get(0);
      pep = name.getStringValue();
    }

    byte[] macAddressBytes = null;
    String macAddress = null;

    List macAvps = (List)this.avps.get(JuniperMacAddress.KEY);
    // Without a MAC there is no cache key, so the request is answered at once with 5005 naming an
    // empty JuniperMacAddress.
    if (macAvps == null || macAvps.size() <= 0) {
      s_warn.println(new StringBuffer("missing JuniperMacAddress: ")
                     .append(this.messageName)
                     .append(". Sending MISSING_AVP AAA...")
                     .toString());
      JuniperMacAddress avp = new JuniperMacAddress();
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                   SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5005,
                                                           this.originHost, this.originRealm, null, null, avp));
      return;
    } else {
    JuniperMacAddress macAvp = (JuniperMacAddress) macAvps.get(0);
      macAddressBytes = macAvp.getValue();
      // The formatted MAC string is the MacCache key, while the raw bytes go to the data-manager
      // lookups and the authorize events.
      macAddress = DhcpUtil.formatMacAddress(macAddressBytes);
      if ( s_debug.isActive() ) {
        s_debug.println(new StringBuffer("Received address auth request for interface ")
            .append(pep)
            .append(" with MAC ")
            .append(macAddress)
            .toString());
      }
    }

    MacCache cache = DhcpManager.getInstance().getCache();
    EquipRegLdapDataManager loginProgram =
      (EquipRegLdapDataManager)Main.theComponentRegistry.get("UserCacheDataSource.component");

    UserClassificationContext uccIcc = null;
    // The cached entry may be an AuthProfile, a CachedDhcpProfile or absent; the branches below
    // treat these three cases differently.
    MacCacheData profile = cache.get(macAddress);
    ISESession iseSession = null;
    uccIcc = new UCCImpl("ADDR");
    // This ISESession is never registered with the router. It only carries the request's
    // attributes, including its DHCP options, to the classifier and the authorize events, which is
    // why attribute errors are ignored.
    iseSession = new ISESession(this.router);
    try {
      iseSession.applyAttributes(this.avps);
  } catch (DiameterSession.DiameterAttributeException a) {
      /* intentionally ignored */
  }
    uccIcc.setIcc(iseSession);

    // An absent or stale entry is evicted from the cache and reloaded from the data manager; if
    // loading throws, profile stays null and the request follows the no-profile path.
    if (profile == null || profile.isStale(ifName, pep, uccIcc)) {
      profile = null;
      cache.remove(macAddress);
      try {
        profile = loginProgram.loadAuthProfile(macAddressBytes, ifName, pep, uccIcc);
      } catch (DataManagerException e) {
        if ( s_debug.isActive() ) {
          s_debug
          .println(new StringBuffer("No registered equipment found in LDAP for MAC ")
              .append(macAddress)
              .append(": ")
              .append(e)
              .toString());
        }
      }
    }

    DhcpProfile dhcpProfile = new DhcpProfile();
    boolean authenticated = false;
    DhcpPacketImpl dhcpPkt = new DhcpPacketImpl(iseSession.getDhcpOptions());
    RouterDhcpContext context = null;

    // A CachedDhcpProfile leaves context null and authenticated false, so the classifier is
    // skipped. An AuthProfile runs a retailer authorize event with the cached credentials. No
    // profile at all sets authenticated to true, so the classifier can choose one.
    if (profile instanceof CachedDhcpProfile) {
      // a cached DHCP profile is handled below
    } else if (profile instanceof AuthProfile) {
      // authorize with the cached credentials
      AuthProfile authProfile = (AuthProfile)profile;
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("Found cached Auth profile for MAC ")
            .append(macAddress)
            .append(": ")
            .append(authProfile)
            .toString());
      }
      // The event carries dhcpProfile, which the authorize handling may fill in; any values it
      // sets later override the matching fields of a cached DHCP profile.
      DhcpAuthEventImpl authEvt = new DhcpAuthEventImpl(iseSession, dhcpProfile, macAddressBytes,
          dhcpPkt, authProfile.getLoginName(), authProfile.getUserDomainName(), authProfile.getPassword());
      // The retailer is found by the event's domain and router name; only when one is configured
      // does its DHCP auth publisher receive the event and the retailer DN get set.
      UserPluginConfig usrCfg = AccessManager.getAccessManager().getUserDB().getRetailer(authEvt.getDomain(), authEvt.getRouterName());
      if (usrCfg != null) {
        authEvt.setRetailerDn(usrCfg.getDn().toString());
          usrCfg.getDhcpAuthPublisher().publishAuthorizeEvent(authEvt);
      }
      // join blocks until the authorize handling has finished, so isAuthorized is read only after
      // the outcome is known.
      authEvt.join();
      authenticated = authEvt.isAuthorized();
      dhcpProfile.setUserName(authProfile.getLoginName());
      context = new RouterDhcpContext(iseSession, dhcpProfile);
    } else {
      // No cached profile found. Create an empty RouterDhcpContext, and try to
      // get one from the DhcpClassifier.
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("No cached profile for MAC ").append(macAddress).toString());
      }
      context = new RouterDhcpContext(iseSession);
            authenticated = true;
          }

    if (authenticated) {
          // Call dhcp classifier, if authorized
      String query = ((DhcpClassifier)Main.theComponentRegistry.get("ClassifyDhcp.component")).classify(context);
            if (s_debug.isActive()) {
              s_debug.println(new StringBuffer("DhcpClassification returned: ").append(query).toString());
            }
            // Don't try to load a profile if classifier returns '-'
            if (!"-".equals(query)) {
              try {
                // try to retrieve a more specific dhcp profile
                profile = loginProgram.getAuthProfileByQuery2(macAddressBytes, query);
              } catch (DataManagerException e) {
                // When this load fails, profile keeps its earlier value, the AuthProfile or null,
                // and the request is then rejected below because only a CachedDhcpProfile can be
                // accepted.
                s_info
                    .println(new StringBuffer("Cached DHCP Profile could not be loaded for query ")
              .append(query)
              .append(": ")
              .append(e)
              .toString());
              }
            }
          }

    // Only a CachedDhcpProfile, whether from the cache or from the classifier query, can lead to
    // acceptance, so the flag from the first authorization is cleared here.
    authenticated = false;
    if (profile instanceof CachedDhcpProfile) {
        CachedDhcpProfile dhcpCache = (CachedDhcpProfile)profile;
          if (s_debug.isActive()) {
            s_debug.println(new StringBuffer("Found cached DHCP profile for MAC ")
                .append(macAddress)
                .append(": ")
                .append(dhcpCache)
                .toString());
          }
          // Values set on dhcpProfile during the AuthProfile event take priority over the cached
          // profile; null strings and a framed IP of 0 count as unset. For example, if the event
          // set the user name "u1" and the cached profile holds "u2", the answer carries "u1".
          DhcpProfile newProfile = dhcpCache.getDhcpProfile();
          if (dhcpProfile.getVirtualRouterName() != null)
            newProfile.setVirtualRouterName(dhcpProfile.getVirtualRouterName());
          if (dhcpProfile.getRadiusFramedPool() != null)
            newProfile.setRadiusFramedPool(dhcpProfile.getRadiusFramedPool());
          if (dhcpProfile.getRadiusFramedIpAddress() != 0)
            newProfile.setRadiusFramedIpAddress(dhcpProfile.getRadiusFramedIpAddress());
          if (dhcpProfile.getUserName() != null)
            newProfile.setUserName(dhcpProfile.getUserName());
          if (dhcpProfile.getRadiusClass() != null)
            newProfile.setRadiusClass(dhcpProfile.getRadiusClass());
          if (dhcpProfile.getServiceBundle() != null)
            newProfile.setServiceBundle(dhcpProfile.getServiceBundle());
          dhcpProfile = newProfile;
          authenticated = true;
        }

    if (authenticated) {
      // The merged profile goes through a second authorize event on the DHCP manager's own
      // publisher, and the result of that event decides acceptance.
      DhcpAuthEventImpl authEvent = new DhcpAuthEventImpl(iseSession, dhcpProfile, macAddressBytes, dhcpPkt);
      DhcpManager.getInstance().getPublisher().publishAuthorizeEvent(authEvent);
      authEvent.join();
      authenticated = authEvent.isAuthorized();
    }

    if ((dhcpProfile != null) && authenticated) {
      if (s_debug.isActive()) {
        s_debug.println("address authentication request accepted.");
      }
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("dhcpOptions[")
            .append(dhcpProfile.getDhcpOptions())
            .append("], framedIp[")
            .append(dhcpProfile.getRadiusFramedIpAddress())
            .append("], framedPool[")
            .append(dhcpProfile.getRadiusFramedPool())
            .append("], radiusClass[")
            .append(dhcpProfile.getRadiusClass())
            .append("].")
            .toString());
      }

      byte[] vendorOptions = null;
      byte[] options = null;
      byte[] ipAddress = null;
      byte[] framedPoolBytes = null;
      byte[] radiusClassBytes = null;

      try {
        // The option text is parsed into its encoded form; a parse error is logged and leaves
        // options null, so the answer then carries no vendor options.
        options = DhcpManager.getInstance().parseOptions(dhcpProfile.getDhcpOptions()).getBytes();
      } catch (OptionError e) {
        s_error.println(new StringBuffer("invalid DHCP options: ").append(dhcpProfile.getDhcpOptions()).toString());
      }

      // skip the first four bytes of the encoded options
      if (options != null && options.length > 4) {
        // For example, 12 encoded bytes give an 8-byte vendorOptions array copied from index 4; 4
        // or fewer bytes leave vendorOptions null.
        vendorOptions = new byte[(options.length - 4)];
        System.arraycopy(options, 4, vendorOptions, 0, (options.length - 4));
      }

      if (dhcpProfile.getRadiusFramedIpAddress() != 0) {
        // The framed IP is held as an int and turned into its address bytes here; 0 means none, so
        // no address is sent.
        ipAddress = IpAddressUtil.getInetAddress(dhcpProfile.getRadiusFramedIpAddress()).getAddress();
      }

      // String.getBytes encodes with the platform default charset, and a null pool or class stays
      // null in the answer.
      framedPoolBytes = (dhcpProfile.getRadiusFramedPool() == null) ? (null) : (dhcpProfile.getRadiusFramedPool().getBytes());
      radiusClassBytes = (dhcpProfile.getRadiusClass() == null) ? (null) : (dhcpProfile.getRadiusClass().getBytes());

      DiameterClientImpl pprChannel = this.router.getPprChannel();
      // An accepted request is answered with 2001 and carries the pool, address, service bundle,
      // class, user name and vendor options.
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
          SolicitedReplyFactory.getInstance().createAddressAuthAnswer(this.request, this.avps, 2001, this.originHost,
              this.originRealm, framedPoolBytes, ipAddress, dhcpProfile.getServiceBundle(), radiusClassBytes,
              dhcpProfile.getUserName(), vendorOptions));
    } else {
      if (s_debug.isActive()) {
        s_debug.println("address authentication request not accepted");
      }
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      // A rejection also uses result 2001; it differs from acceptance only in that every address,
      // pool, bundle, class, user-name and option field is null.
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
          SolicitedReplyFactory.getInstance().createAddressAuthAnswer(this.request, this.avps, 2001, this.originHost,
              this.originRealm, null, null, null, null, null, null));
    }
  }

  /*----------------------------- Initial AAR handling ------------------------------*/

  private final void handleInitialAar() throws IllegalArgumentException {
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("processing an initial AAR sent in message[")
                      .append(this.messageName).append("]: ").append(this.describeSession()).toString());
    }

    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("creating SAP for message[").append(this.messageName)
                      .append("]: ").append(this.describeSession()).toString());
    }

    boolean success = true;
    try {
      // If loginDefault returns false, the AAA below is still sent, and only the flush and
      // setLimit branch in finally is chosen. An exception instead answers 5012 and returns, and
      // finally still runs with success set to false.
      success = this.router.loginDefault(this.session);
    } catch (Exception e) {
      success = false;
      s_error.println(new StringBuffer("creating SAP failed on '").append(this.describeSession())
                      .append("'. Sending AAA with result code UNABLE_TO_COMPLY: ").toString(), e);
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5012, this.originHost,
                                                              this.originRealm, null, null, null));
      return;
    } finally {
      // The milliseconds elapsed since runJob began, narrowed to int, go to setPriority after a
      // successful login or to setLimit after a failed one.
      if (success) {
        this.router.reset();
        this.router.setPriority((int)(System.currentTimeMillis() - this.startTime));
      } else {
        this.router.flush();
        this.router.setLimit((int)(System.currentTimeMillis() - this.startTime));
      }
    }

    // send initial AAA
    int resultCode = (this.session.getPolicyInstalls() == null) ? (2001) : (1001);
    // resultCode is 2001 when the login left no policy installs; otherwise it is 1001,
    // DIAMETER_MULTI_ROUND_AUTH, and the installs are attached to the answer.
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("sending initial AAA with result code: ")
                      .append(resultCode).toString());
    }
    try {
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      boolean sent = pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, resultCode, this.originHost,
                                                            this.originRealm, null, this.session.getPolicyInstalls(), null));
      // When the channel reports that the AAA was not sent, the first PAP listed for this session
      // is discarded with termination cause 0, so the login's PAP is not kept without a delivered
      // answer.
      if (!sent) {
        s_warn.println(new StringBuffer("The AAA message cannot be sent, discarding the PAP: ")
                       .append(this.describeSession()).toString());
        List paps = this.router.getPapsBySession(this.session.getSessionId());
        if (paps.isEmpty()) {
          s_warn.println(new StringBuffer("No PAP found to remove: ")
                         .append(this.describeSession()).toString());
        } else {
          try {
            this.router.discardPapInternal((SapLciBinding)paps.get(0), null, 0, true, false);
          } catch (RouterInitException e) {
            s_error.println(new StringBuffer("failed to discard PAP: ")
                            .append(this.describeSession()).toString());
          }
        }
      }
    } finally {
      // The policy installs are cleared even when sending throws, so they are never attached to a
      // later answer for this session.
      this.session.clearPolicyInstalls();
    }
  }


  /*--------------------------- Secondary AAR request handling ------------------------*/

  /**
   * process a secondary AAR that reports succeeded and failed policies
   */
  private final void handleSecondaryAar() throws IllegalArgumentException {
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("processing a secondary AAR sent in message[")
                      .append(this.messageName).append("]: ").append(this.describeSession()).toString());
    }

    // resultCode and invalidArg change only while the code is still 2001, so the first problem
    // found decides both. For example, a success AVP without a name followed by an unmatched
    // failed policy gives 5004 naming the success AVP.
    int resultCode = 2001;
    DiameterAttributeType invalidArg = null;

    // Succeeded policies are only checked for a name; no router or session state changes for them.
    List list = (List)this.avps.get(JuniperPolicySuccess.KEY);
    if (list != null) {
      Iterator succIter = list.iterator();
      while (succIter.hasNext()) {
        JuniperPolicySuccess succ = (JuniperPolicySuccess)succIter.next();
        JuniperPolicyName policyObj = succ.getJuniperPolicyName();
        String policyName = (policyObj==null) ? (null) : (policyObj.getStringValue());
        if (policyName == null) {
          s_warn.println(new StringBuffer("succeeded policy-name is missing in AAR message[")
                         .append(this.messageName)
                         .append("]. Sending AAA with result code INVALID_AVP_VALUE.")
                         .toString());
          if (resultCode == 2001) {
            resultCode = 5004;
            invalidArg = succ;
          }
        }
      } // while
    }

    list = (List)this.avps.get(JuniperPolicyFailed.KEY);
    if (list != null && !list.isEmpty()) {
      Iterator failIter = list.iterator();
      while (failIter.hasNext()) {
        JuniperPolicyFailed failed = (JuniperPolicyFailed)failIter.next();

        JuniperPolicyName policyObj = failed.getJuniperPolicyName();
        String policyName = (policyObj==null) ? (null) : (policyObj.getStringValue());
        if (policyName == null) {
          s_warn.println(new StringBuffer("failed policy name is missing in AAR message[")
                         .append(this.messageName)
                         .append("]. Sending AAA with result code INVALID_AVP_VALUE.")
                         .toString());
          if (resultCode == 2001) {
            resultCode = 5004;
            invalidArg = failed;
          }
          continue;
        }

        ServiceSession ss = null;

        // Because of short-circuit evaluation, a name pending on the session skips the
        // service-session lookup; that policy then counts as matched and is passed to
        // handlePolicyDeactivated.
        if (!this.session.hasPendingSessionId(policyName) &&
            (ss = this.router.getServiceSession(this.session.getSessionId(), policyName)) == null) {
          s_warn.println(new StringBuffer("policy[")
                         .append(policyName)
                         .append("] cannot be matched to a service session on '")
                         .append(this.describeSession())
                         .append("'. Sending AAA with result code INVALID_AVP_VALUE.")
                         .toString());
          if (resultCode == 2001) {
            resultCode = 5004;
            invalidArg = policyObj;
          }
          continue;
        }

        // A missing reason or cause only affects the log line; the cause defaults to 0.
        JuniperPolicyFailedReason reason = failed.getJuniperPolicyFailedReason();
        String desc = (reason==null) ? (null) : (reason.getStringValue());
        JuniperPolicyFailedCause cause = failed.getJuniperPolicyFailedCause();
        int errorCode = (cause==null) ? (0) : (cause.getValue());
        s_warn.println(new StringBuffer("policy[")
                       .append(policyName)
                       .append("] is rejected in message[")
                       .append(this.messageName)
                       .append("] with cause code '")
                       .append(errorCode).append("': ")
                       .append(desc).toString());
        // If handlePolicyDeactivated returns false, the answer becomes 5012, unless an earlier
        // problem has already set the code.
        if (!this.router.handlePolicyDeactivated(this.session, policyName) &&
            (resultCode == 2001)) {
          resultCode = 5012;
        }
      } // while
    }

    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("sending secondary AAA with result code: ")
                      .append(resultCode).append('.').toString());
    }

    // send a confirming AAA
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, resultCode, this.originHost,
                                                            this.originRealm, null, null, invalidArg));
  }


  /*---------------------------- Session-Specific Sync AAR handling -----------------------------*/

  /**
   * handle the ISE solicited session-specific AAR request
   */
  private final void handleSessionSyncAar() {
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("processing a session-specific sync AAR sent in message[")
                      .append(this.messageName).append("]: ").append(this.describeSession()).toString());
    }

    // An unknown session is still answered with 2001, and nothing is published to the fast-sync
    // map for it.
    if (this.session == null) {
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("cannot find the session object(session-id '")
                        .append(this.sessionId).append("') for the session-specific sync AAR, ignore").toString());
      }
    } else {
      // Every Juniper-Policy-Name string from every Juniper-Policy-Install AVP is collected in
      // order; an install without names is skipped with a warning.
      List activeProvIds = new ArrayList();
      List list = (List)this.avps.get(JuniperPolicyInstall.KEY);
      if (list != null) {
        Iterator i = list.iterator();
        while (i.hasNext()) {
          JuniperPolicyInstall inst = (JuniperPolicyInstall)i.next();
          List names = inst.getJuniperPolicyName();
          if (names == null || names.size() == 0) {
            s_warn.println(new StringBuffer("sync AAR[").append(this.messageName)
                        .append("] contains juniper-policy-install without juniper-policy-name").toString());
            continue;
          }
          Iterator j = names.iterator();
          while (j.hasNext()) {
            JuniperPolicyName name = (JuniperPolicyName)j.next();
            String providId = name.getStringValue();
            if (s_debug.isActive()) {
              s_debug.println(new StringBuffer("provisioning id[")
                              .append(providId).append("] in sync AAR[")
                              .append(this.messageName).append(']').toString());
            }
            try {
              activeProvIds.add(providId);
            } catch (NumberFormatException e) {
              s_warn.println(new StringBuffer("invalid provisioning id[")
                             .append(providId).append("] in sync AAR[")
                             .append(this.messageName).append(']').toString());
              // skip this provid
            }
          } // while
        } // while
      } // if (list != null)

      // publish the provisioning ids and wake up the waiting threads
      Map fastSyncMap = this.router.getFastSyncMap();
      // The put and the notifyAll happen under the map's monitor, so threads waiting on
      // fastSyncMap find the list under sessionId when they wake; an empty list is published when
      // no installs arrived.
      synchronized (fastSyncMap) {
        fastSyncMap.put(this.sessionId, activeProvIds);
        fastSyncMap.notifyAll();
      }
    }

    if (s_debug.isActive()) {
      s_debug.println("sending session-specific sync AAA with result code SUCCESS.");
    }

    // send a confirming AAA
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 2001,
                                                            this.originHost, this.originRealm, null, null, null));
  }


  /*---------------------------- Full sync AAR handling -----------------------------*/

  private final void handleFullSyncAar(int syncType) throws IllegalArgumentException {
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("processing a full sync AAR sent in message[")
                      .append(this.messageName).append("]: ").append(this.describeSession()).toString());
    }

    // If the login fails, the answer is 5012 and the method returns, which skips queuing the
    // policy removals and skips the sync start even for type 3.
    try {
      // create a SAP for the synchronized session
      this.router.login(this.session, null, false);
    } catch (Exception e) {
      s_error.println(new StringBuffer("creating SAP for sync failed on '").append(this.describeSession())
                      .append("'. Sending AAA with result code UNABLE_TO_COMPLY: ").toString(), e);
      // reject SAP creation
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 5012, this.originHost,
                                                              this.originRealm, null, null, null));
      return;
    }

    List list = (List)this.avps.get(JuniperPolicyInstall.KEY);
    if (list != null) {
      Iterator i = list.iterator();
      while (i.hasNext()) {
        JuniperPolicyInstall inst = (JuniperPolicyInstall)i.next();
        List names = inst.getJuniperPolicyName();
        if (names == null || names.size() == 0) {
          s_warn.println(new StringBuffer("sync AAR[").append(this.messageName)
                         .append("] contains juniper-policy-install without juniper-policy-name").toString());
          continue;
        }
        Iterator j = names.iterator();
        while (j.hasNext()) {
          JuniperPolicyName name = (JuniperPolicyName)j.next();
          String providId = name.getStringValue();
          if (s_debug.isActive()) {
            s_debug.println(new StringBuffer("provisioning id[")
                            .append(providId).append("] in sync AAR[")
                            .append(this.messageName).append(']').toString());
          }
          // Each policy name must parse as a long provisioning id: for example "42" queues 42 for
          // removal on this session, while a non-numeric name makes new Long throw
          // NumberFormatException and is skipped.
          try {
            this.router.addPendingPolicyRemoval(new Long(providId), this.session);
          } catch (NumberFormatException e) {
            s_warn.println(new StringBuffer("invalid provisioning id[")
                           .append(providId).append("] in sync AAR[")
                           .append(this.messageName).append(']').toString());
              // skip this provid
            }
          } // while
        } // while
    } // if (list != null)

    if (s_debug.isActive()) {
      s_debug.println("sending full sync AAA with result code SUCCESS.");
    }

    // send a confirming AAA
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAaAnswer(this.request, this.avps, 2001,
                                                            this.originHost, this.originRealm, null, null, null));

    // syncSessions runs only for type 3 and only after the 2001 answer has been handed to the
    // channel.
    if (syncType == 3) {
      // initiate actual synchronization
      this.router.syncSessions();
    }
  }


  /*--------------------------------- Handle the accounting request ------------------------------*/

  /**
   * dispatch the accounting request based on the value of accounting-record-type
   */
  private final void dispatchAccounting() throws IllegalArgumentException {
    List tmp = (List)this.avps.get(AccountingRecordType.KEY);
    // Record types 2, 3 and 4 are START, INTERIM and STOP in Diameter accounting; any other value,
    // such as 1, matches no case and gets no answer.
    int rt = ((AccountingRecordType)tmp.get(0)).getValue();
    switch (rt) {
    case 2: this.handleAcctStart(); break;
    case 3: this.handleAcctInterim();  break;
    // handleAcctStop deactivates services unless the session is closed or already being torn
    // down, in which case it wakes the accounting-data waiters instead.
    case 4: this.handleAcctStop(); break;
    }
  }

  /**
   * handle the ACCT_START request sent to a service session or to a user session
   */
  private final void handleAcctStart() {
    // determine if the request is a service session or a user session record
    List records = (List)this.avps.get(JuniperAcctRecord.KEY);

    // Without Juniper-Acct-Record the request is a user-session record. With it the request is a
    // service-session record, which also marks the ISE session terminated. Both cases are answered
    // with 2001.
    if ((records == null) || (records.size() == 0)) {
      // user session
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("received a user ACCT_START_RECORD sent in message[")
                        .append(this.messageName).append(']').toString());
      }
      this.router.incrementNumberPprTimeouts();
    } else {
      // service session
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("received a service ACCT_START_RECORD sent in message[")
                        .append(this.messageName).append(']').toString());
      }
      this.router.incrementNumberPprRequests();
      this.session.markTerminated();
    }

    if (s_debug.isActive()) {
      s_debug.println("sending ACA with result code SUCCESS...");
    }
    // send reply to ACCT_START request
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAcAnswer(this.request, this.avps, 2001,
                                                                         this.originHost, this.originRealm, null));
  }

  /**
   * handle the ACCT_INTERIM request sent to either the service session or user session
   */
  private final void handleAcctInterim() {
    int resultCode = 2001;
    JuniperAcctRecord invalidRec = null;
    // A single AccountingData2 is reused for every record in the message, so a counter set by one
    // record stays in place for a later record that lacks it.
    AccountingData2 data = new AccountingData2();

    // determine if ar is a service session or a user session record
    List records = (List)this.avps.get(JuniperAcctRecord.KEY);

    if ((records == null) || (records.size() == 0)) {
      // user session
      this.router.incrementNumberAsrSent();
	   // Acct-Session-Time is in seconds; multiplying by the long 1000L gives milliseconds without
	   // int overflow, so 3600 becomes 3600000.
	   List tmp = (List)this.avps.get(AcctSessionTime.KEY);
	   if (tmp != null && tmp.size() > 0) {
	     AcctSessionTime time = (AcctSessionTime)tmp.get(0);
	     data.setTimeActivated(time.getValue() * 1000L);
	   }

	   tmp = (List)this.avps.get(AccountingInputPackets.KEY);
	   if (tmp != null && tmp.size() > 0) {
	     AccountingInputPackets packetsIn = (AccountingInputPackets)tmp.get(0);
	     data.setPacketsIn(packetsIn.getValue());
	   }

	   tmp = (List)this.avps.get(AccountingOutputPackets.KEY);
	   if (tmp != null && tmp.size() > 0) {
	     AccountingOutputPackets packetsOut = (AccountingOutputPackets)tmp.get(0);
	     data.setPacketsOut(packetsOut.getValue());
	   }

	   tmp = (List)this.avps.get(AccountingInputOctets.KEY);
	   if (tmp != null && tmp.size() > 0) {
	     AccountingInputOctets bytesIn = (AccountingInputOctets)tmp.get(0);
	     data.setBytesIn(bytesIn.getValue());
	   }

	   tmp = (List)this.avps.get(AccountingOutputOctets.KEY);
	   if (tmp != null && tmp.size() > 0) {
	     AccountingOutputOctets bytesOut = (AccountingOutputOctets)tmp.get(0);
	     data.setBytesOut(bytesOut.getValue());
	   }
      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("processing a user ACCT_INTERIM_RECORD sent in message[")
                        .append(this.messageName).append("] with the interim acct data: ")
                        .append(data).toString());
      }

      // The data is pushed to every user session registered under the ISE session's id; when none
      // is found this is only logged, and the answer stays 2001.
      Set userSessions = this.router.getUserSessions(this.session.getSessionId());
      if (userSessions != null) {
        Iterator j = userSessions.iterator();
        while (j.hasNext()) {
          UserSession userSession = (UserSession)j.next();
          userSession.pushInterimUpdate(data);
        } // while
      } else {
        s_warn.println(new StringBuffer("user session not found: ")
                       .append(this.describeSession()).toString());
      }
    } else {
      // service session
      this.router.incrementNumberAsrRequests();

      Iterator i = records.iterator();
      while (i.hasNext()) {
        JuniperAcctRecord ar = (JuniperAcctRecord)i.next();

        AcctSessionTime time = ar.getAcctSessionTime();
        if (time != null) {
          data.setTimeActivated(time.getValue() * 1000L);
        }

        // Juniper-Acct-Collect is read from the top-level AVPs, so it is the same for every
        // record, and it defaults to 1 when absent. Only the value 1 copies packet and octet
        // counters; any other value passes only the session time.
        List avpList = (List)this.avps.get(JuniperAcctCollect.KEY);
        int acctInterval = (avpList == null || avpList.size() == 0) ?
            (1) : (((JuniperAcctCollect)avpList.get(0)).getValue());
        if (acctInterval == 1) {
          AccountingInputPackets packetsIn = ar.getAccountingInputPackets();
          if (packetsIn != null) {
          	data.setPacketsIn(packetsIn.getValue());
          }

          AccountingOutputPackets packetsOut = ar.getAccountingOutputPackets();
          if (packetsOut != null) {
          	data.setPacketsOut(packetsOut.getValue());
          }

          AccountingInputOctets bytesIn = ar.getAccountingInputOctets();
          if (bytesIn != null) {
          	data.setBytesIn(bytesIn.getValue());
          }

          AccountingOutputOctets bytesOut = ar.getAccountingOutputOctets();
          if (bytesOut != null) {
          	data.setBytesOut(bytesOut.getValue());
          }
        } // if

        if (s_debug.isActive()) {
          s_debug.println(new StringBuffer("processing a service ACCT_INTERIM_RECORD sent in message[")
                          .append(this.messageName).append("] with the interim acct data: ")
                          .append(data).toString());
        }
        // The session is marked terminated for every record, before the record's policy name is
        // checked.
        this.session.markTerminated();

        JuniperPolicyName policyObj = ar.getJuniperPolicyName();
        // A record without a policy name sets 5004 and makes that record the invalid one; later
        // errors overwrite both, so the last bad record is the one reported.
        if (policyObj == null) {
          s_warn.println(new StringBuffer("policy-name is not present in juniper-acct-record: ")
                         .append(this.messageName)
                         .append(". Will send an INVALID_AVP_VALUE ACA.").toString());
          resultCode = 5004;
          invalidRec = ar;
          continue;
        }
        String policyName = policyObj.getStringValue();
        if (s_debug.isActive()) {
          s_debug.println(new StringBuffer("policy-name='").append(policyName).append("'.").toString());
        }

        // Service sessions are looked up by this job's sessionId and the policy name; a policy
        // still pending on the session is skipped without error.
        ServiceSession ss = this.router.getServiceSession(this.sessionId, policyName);
        if (ss != null) {
          if (s_debug.isActive()) {
            s_debug.println("updating the service session with interim accounting data.");
          }
          ss.pushInterimUpdate(data);
        } else if (this.session.hasPendingSessionId(policyName)) {
          continue;
        } else {
          s_warn.println(new StringBuffer("cannot match an existing service session with policy-name: ")
                         .append(policyName).append(". Will send an INVALID_AVP_VALUE ACA.").toString());
          resultCode = 5004;
          invalidRec = ar;
        }
      }
    }

    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("sending ACA with result code '")
                      .append(resultCode).append('\'').toString());
    }
    // send reply to ACCT_INTERIM request
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAcAnswer(this.request, this.avps, resultCode,
                                                                         this.originHost, this.originRealm, invalidRec));
  }

  /**
   * handle the ACCT_STOP request sent to either the service session or user session
   */
  private final void handleAcctStop() {
    // The flow matches handleAcctInterim, except that the data is stored as final and a matched
    // service session is stopped.
    int resultCode = 2001;
    JuniperAcctRecord invalidRec = null;
    AccountingData2 data = new AccountingData2();

    // determine if ar is a service session or a user session record
    List records = (List)this.avps.get(JuniperAcctRecord.KEY);

    if ((records == null) || (records.size() == 0)) {
      // user session
      this.router.incrementNumberAsrTimeouts();
      List tmp = (List)this.avps.get(AcctSessionTime.KEY);
      if (tmp != null && tmp.size() > 0) {
        AcctSessionTime time = (AcctSessionTime)tmp.get(0);
        // As for interim records, seconds are converted to milliseconds in long arithmetic.
        data.setTimeActivated(time.getValue() * 1000L);
      }

      tmp = (List)this.avps.get(AccountingInputPackets.KEY);
      if (tmp != null && tmp.size() > 0) {
        AccountingInputPackets packetsIn = (AccountingInputPackets)tmp.get(0);
        data.setPacketsIn(packetsIn.getValue());
      }

      tmp = (List)this.avps.get(AccountingOutputPackets.KEY);
      if (tmp != null && tmp.size() > 0) {
        AccountingOutputPackets packetsOut = (AccountingOutputPackets)tmp.get(0);
        data.setPacketsOut(packetsOut.getValue());
      }

      tmp = (List)this.avps.get(AccountingInputOctets.KEY);
      if (tmp != null && tmp.size() > 0) {
        AccountingInputOctets bytesIn = (AccountingInputOctets)tmp.get(0);
        data.setBytesIn(bytesIn.getValue());
      }

      tmp = (List)this.avps.get(AccountingOutputOctets.KEY);
      if (tmp != null && tmp.size() > 0) {
        AccountingOutputOctets bytesOut = (AccountingOutputOctets)tmp.get(0);
        data.setBytesOut(bytesOut.getValue());
      }

      if (s_debug.isActive()) {
        s_debug.println(new StringBuffer("processing a user ACCT_STOP_RECORD sent in message[")
                        .append(this.messageName).append("] with the final acct data: ")
                        .append(data).toString());
      }

      // Each user session of the ISE session receives the same data object as its final accounting
      // data.
      Set userSessions = this.router.getUserSessions(this.session.getSessionId());
      if (userSessions != null) {
        Iterator j = userSessions.iterator();
        while (j.hasNext()) {
          UserSession userSession = (UserSession)j.next();
          userSession.setFinalAcctData(data);
        } // while
      } else {
        s_warn.println(new StringBuffer("user session not found: ")
                       .append(this.describeSession()).toString());
      }
    } else {
      // service session
      this.router.incrementNumberAsrReceived();

      Iterator i = records.iterator();
      while (i.hasNext()) {
        JuniperAcctRecord ar = (JuniperAcctRecord)i.next();

        AcctSessionTime time = ar.getAcctSessionTime();
        if (time != null) {
          data.setTimeActivated(time.getValue() * 1000L);
        }

        List avpList = (List)this.avps.get(JuniperAcctCollect.KEY);
        int acctInterval = (avpList == null || avpList.size() == 0) ?
            (1) : (((JuniperAcctCollect)avpList.get(0)).getValue());
        if (acctInterval == 1) {
          AccountingInputPackets packetsIn = ar.getAccountingInputPackets();
          if (packetsIn != null) {
            data.setPacketsIn(packetsIn.getValue());
          }

          AccountingOutputPackets packetsOut = ar.getAccountingOutputPackets();
          if (packetsOut != null) {
            data.setPacketsOut(packetsOut.getValue());
          }

          AccountingInputOctets bytesIn = ar.getAccountingInputOctets();
          if (bytesIn != null) {
            data.setBytesIn(bytesIn.getValue());
          }

          AccountingOutputOctets bytesOut = ar.getAccountingOutputOctets();
          if (bytesOut != null) {
            data.setBytesOut(bytesOut.getValue());
          }
        } // if

        if (s_debug.isActive()) {
          s_debug.println(new StringBuffer("processing a service ACCT_STOP_RECORD sent in message[")
                          .append(this.messageName).append("] with the final acct data: ")
                          .append(data).toString());
        }
        this.session.markTerminated();

        JuniperPolicyName policyObj = ar.getJuniperPolicyName();
        if (policyObj == null) {
          s_warn.println(new StringBuffer("policy-name is not present in juniper-acct-record: ")
                         .append(this.messageName)
                         .append(". Will send an INVALID_AVP_VALUE ACA.").toString());
          resultCode = 5004;
          invalidRec = ar;
          continue;
        }
        String policyName = policyObj.getStringValue();
        if (s_debug.isActive()) {
          s_debug.println(new StringBuffer("policy-name='").append(policyName).append("'.").toString());
        }

        ServiceSession ss = this.router.getServiceSession(this.sessionId, policyName);
        if (ss != null) {
          if (s_debug.isActive()) {
            s_debug.println("updating the service session with final accounting data.");
          }
          // The final data is stored with the router before either branch runs, so threads woken
          // on the accounting-data map can find it.
          this.router.putAccountingData(ss, data);
          // When the session is already closed or a teardown has been requested, the service is
          // not stopped here; threads waiting on the accounting-data map are woken instead.
          boolean deleted = (this.session.isClosed() || this.session.isTeardownRequested());
          if (deleted) {
            // wake up the threads waiting for accounting data
            Map dataMap = this.router.getAccountingDataMap();
            synchronized (dataMap) {
              dataMap.notifyAll();
            }
          } else {
            if (s_debug.isActive()) {
              s_debug.println("stopping the service session.");
            }
            int termCause = 0;
            List tmp = (List)this.avps.get(TerminationCause.KEY);
            if (tmp != null && tmp.size() > 0) {
              TerminationCause term = (TerminationCause)tmp.get(0);
              int value = term.getValue();
              // A Termination-Cause above 10 is shifted down by 10, so 11 becomes 1; a value of 10
              // or less, or no AVP at all, gives 0.
              termCause = (value > 10) ? (value - 10) : (0);
            }

            try {
              ss.deactivate(termCause);
            } catch (ServiceSessionActionException e) {
              s_error.println(new StringBuffer("stopping service session failed: ").append(e).toString());
              s_warn.println("Will send an UNABLE_TO_COMPLY ACA.");
              // 5012 here and 5004 for bad records overwrite each other, so the last problem in
              // the loop decides the result code.
              resultCode = 5012;
            }
          }
        } else if (this.session.hasPendingSessionId(policyName)) {
          continue;
        } else {
          s_warn.println(new StringBuffer("cannot match an existing service session with policy-name: ")
                         .append(policyName).append(". Will send an INVALID_AVP_VALUE ACA.").toString());
          resultCode = 5004;
          invalidRec = ar;
        }
      }
    }

    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("sending ACA with result code '")
                      .append(resultCode).append('\'').toString());
    }
    // send reply to ACCT_STOP request
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createAcAnswer(this.request, this.avps, resultCode,
                                                                         this.originHost, this.originRealm, invalidRec));
  }


  /*--------------------------------- Termination request(STR) handling ------------------------------*/

  private final void handleSessionTermination() throws IllegalArgumentException {
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("processing an STR sent in message[")
                      .append(this.messageName).append("]: ").append(this.describeSession()).toString());
    }

    int termCause = 0;
    List tmp = (List)this.avps.get(TerminationCause.KEY);

    if (tmp != null && tmp.size() > 0) {
      TerminationCause term = (TerminationCause)tmp.get(0);
      int value = term.getValue();
      // The same shift applies as in handleAcctStop: for example, 14 becomes 4 and 3 becomes 0.
      termCause = (value > 10) ? (value - 10) : (0);
    }

    int resultCode = 2001;

    // Every PAP of the session is discarded with the same termination cause; a failure sets 5012,
    // but the loop goes on with the remaining PAPs.
    List paps = this.router.getPapsBySession(this.session.getSessionId());
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("found ").append(paps.size()).append(" PAP to discard.").toString());
    }
    Iterator k = paps.iterator();
    while (k.hasNext()) {
      SapLciBinding pap = (SapLciBinding)k.next();
      try {
        this.router.discardPapInternal(pap, null, termCause, true, false);
      } catch (RouterInitException e) {
        s_error.println(new StringBuffer("failed to discard PAP[")
                            .append(pap).append("]. Sending STA with result code UNABLE_TO_COMPLY.").toString());
        resultCode = 5012;
      }
    } // while

    // send reply to STR request
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("sending STA with result code '")
                      .append(resultCode).append("'.").toString());
    }
    DiameterClientImpl pprChannel = this.router.getPprChannel();
    pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                    SolicitedReplyFactory.getInstance().createStAnswer(this.request, this.avps, resultCode, this.originHost,
                                                                         this.originRealm, null));

    // Only a fully successful STR marks the session closed, and only after the STA is sent;
    // notifyAll on the session's monitor wakes threads waiting on the session object.
    if (resultCode == 2001) {
      this.session.markClosed();

      synchronized (this.session) {
        this.session.notifyAll();
      }
    }
  }


  /*--------------------------------------- SRQ handling -------------------------------------*/

  /**
   * handle SRQ message
   */
  private final void handleSrq() throws IllegalArgumentException {
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("processing an SRQ sent in message[")
                      .append(this.messageName).append("]: ").append(this.describeSession()).toString());
    }

    // syncType defaults to 1 when Juniper-Synchronization-Type is absent, so avpList is non-null
    // whenever syncType is anything else, which the get(0) below relies on.
    int syncType = 1;
    List avpList = (List)this.avps.get(JuniperSynchronizationType.KEY);
    if (avpList != null && avpList.size() > 0) {
      syncType = ((JuniperSynchronizationType)avpList.get(0)).getValue();
    }
    if (s_debug.isActive()) {
      s_debug.println(new StringBuffer("juniper-sync-type in msg[")
                      .append(this.messageName).append("]: ").append(syncType).toString());
    }

    int resultCode = 2001;

    // Type 2 is answered with 2001 and no AVP; any other unsupported type, for example 5, gets
    // 5004 naming the received AVP. Neither case changes router state.
    if (syncType != 3 && syncType != 1) {
      // sync type 2 is accepted as is, any other value is rejected
      if (syncType != 2) {
        resultCode = 5004;
      }
      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createSrReply(this.request, this.avps, resultCode, this.originHost,
                                                                          this.originRealm, (syncType == 2)
                                                                          ? null : (JuniperSynchronizationType)avpList.get(0)));
    } else {
      // A detached router gets no SRA at all for this request.
      if (this.router.isDetached()) {
        s_info.println("ignoring the SRQ because the router driver is in the middle of cleaning up states.");
        return;
      }
      // States are discarded only when no sync is required and none is running, and the router's
      // job queue is blocked in the MessageDispatcher for the duration of discardAllStates;
      // otherwise the answer is 5012.
      if (!this.router.isSyncRequired() && !this.router.isSyncInProgress()) {
	      MessageDispatcher.getInstance().blockJobQueue(this.router);
        this.router.discardAllStates();
	      MessageDispatcher.getInstance().unblockJobQueue(this.router);
      } else {
        s_info.println("rejecting the SRQ because the router driver is in the middle of synchronization.");
        resultCode = 5012;
      }

      DiameterClientImpl pprChannel = this.router.getPprChannel();
      pprChannel.sendReply(this.server, this.originHost, this.originRealm, this.messageName,
                      SolicitedReplyFactory.getInstance().createSrReply(this.request, this.avps, resultCode, this.originHost,
                                                                          this.originRealm, (DiameterAttributeType)null));

      // A full synchronization starts only after the SRA has been handed to the channel, and only
      // when the states were discarded.
      if (syncType == 3 && resultCode == 2001) {
        // start the full synchronization
        this.router.syncSessions();
      }
    }
  }


  /**
   * get the Session-ID in SAE domain
   * @return the Session-ID in SAE domain
   */
  public String getSessionId() {
    return this.sessionId;
  }

  private final String describeSession() {
    // Gives "routerName/sessionId", the form used in log lines to identify the session.
    return new StringBuffer().append(this.router.getRouterName()).append('/').append(this.sessionId).toString();
  }

  /*---------------------------- Constructors -----------------------------*/

  private final void resetNoOp() {
    this.noOp = false;
  }

  public IseSolicitedJob(Flow flow, IseRouterDriver router) {
    super(flow);
    // resetNoOp clears the flag and the next line sets it again; only the router is set and every
    // other field stays null, which runJob allows only because the no-op path reads none of them
    // except sessionId for the thread name.
    this.resetNoOp();
    this.router = router;
    this.noOp = true;
  }

  public IseSolicitedJob(Flow flow,
                              IseRouterDriver router,
                              ISESession session,
                              String sessionId,
                              DiameterServer server,
                              String originHost,
                              String originRealm,
                              String messageName,
                              Message request,
                              Map avps) {
    // The session may be null for an initial or full-sync AAR, in which case dispatchRequestType
    // creates and registers it; avps must hold lists keyed by each AVP class's KEY.
    super(flow);
    this.resetNoOp();
    this.router    = router;
    this.session   = session;
    this.sessionId = sessionId;
    this.server    = server;
    this.originHost = originHost;
    this.originRealm = originRealm;
    this.messageName = messageName;
    this.request   = request;
    this.avps      = avps;
  }
}

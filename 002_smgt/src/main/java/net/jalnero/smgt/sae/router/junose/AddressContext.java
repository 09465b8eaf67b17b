package net.jalnero.smgt.sae.router.junose;

import java.net.InetAddress;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.accounting.AccountingData2;
import net.jalnero.smgt.sae.classify.ClassifyException;
import net.jalnero.smgt.sae.classify.DhcpClassifier;
import net.jalnero.smgt.sae.cops.Handle;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.EquipRegLdapDataManager;
import net.jalnero.smgt.sae.dhcp.DhcpAuthEventImpl;
import net.jalnero.smgt.sae.dhcp.DhcpManager;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.portal.DhcpProfile;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.junose.state.ClientState;
import net.jalnero.smgt.sae.router.junose.state.ContextManager;
import net.jalnero.smgt.sae.router.junose.state.InterfaceServiceActivationPoint;
import net.jalnero.smgt.sae.session.DhcpLoginSession;
import net.jalnero.smgt.sae.session.LoginStrategy;
import net.jalnero.smgt.sae.session.PapLoginSession;
import net.jalnero.smgt.sae.session.SessionException;
import net.jalnero.smgt.sae.session.UCCImpl;
import net.jalnero.smgt.sae.session.UserClassificationContext;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.AuthProfile;
import net.jalnero.smgt.sae.user.CachedDhcpProfile;
import net.jalnero.smgt.sae.user.MacCacheData;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserPluginConfig;
import net.jalnero.smgt.sae.util.LoginNameParser;
import net.jalnero.smgt.sae.util.MacCache;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpAddressRequestEntry;
import net.jalnero.smgt.sae.router.junose.state.JunoseIpAddressUserState;

/**
 * Holds the state for one COPS-PR address client: the COPS-PR form of {@link AddressContext2}.
 * A request whose client address is unset (all zero) is a DHCP Discover, answered once with a
 * discover decision; any other request asks the SAE to manage the address, and is deferred while
 * the interface it names is not known yet.
 */
public class AddressContext extends ClientState {
  //CONSTANT DEFINITIONS
  private static LogWriter debugLog = LogWriter.getLogWriter("AddressCtx", (byte) 10);
  private static LogWriter errorLog = LogWriter.getLogWriter("AddressCtx", (byte) 50);
  private static LogWriter warnLog = LogWriter.getLogWriter("AddressCtx", (byte) 20);

  //STATIC VARIABLES
  private static EquipRegLdapDataManager ldapDataManager; //: User cache data source
  private static DhcpClassifier classifier; //: DHCP/MAC classification routine
  private static DhcpManager dhcpManager; //: Provides the MAC cache and the DHCP authorization publisher
  private static UserManager userManager; //: Used for ongoing session tracking
  private static boolean servicesReady = false; //: Determines whether static services are ready to be used
  private static MacCache macCache = null; //: Cache of MAC address data

  //INSTANCE VARIABLES
  private boolean ready; //: Denotes if address context can proceed to next step of processing
  private boolean synchronizing; //: Determines whether this address context is synchronizing or not
  private JunoseIpAddressRequestEntry request; //: The request we are handling, if we have ever received one
  private SapLciBinding pendingSession; //: The session that we are about to dispatch
  private long expiryTime; //: Time that this address context expires relative to midnight January 1, 1970 UTC time

  /** Initialize all static service references */
  private static final synchronized void initServices() {
    if (servicesReady) {
      return;
    }

    ldapDataManager = (EquipRegLdapDataManager) Main.theComponentRegistry.get("UserCacheDataSource.component");
    classifier = (DhcpClassifier) Main.theComponentRegistry.get("ClassifyDhcp.component");
    dhcpManager = DhcpManager.getInstance();
    macCache = dhcpManager.getCache();
    userManager = UserManager.getInstance();
    servicesReady = true;
  }

  /**Sends a decision to have the router remove all address related state
   * for the session this context represents. */
  public void delete() {
    try {
      // A failure here is only logged; the context is not removed and no retry is made.
      context.getOwner().sendDecision(this, true, null, null, false, false);
    } catch (RouterException re) {
      //: error code 2 is logged as a warning
      LogWriter _ret = re.getErrorCode() == 2 ? warnLog : errorLog;
      _ret.println(new StringBuffer("Could not delete Address Context on Router: ").append(re).toString());
    }
  }

  /**
   * This method always returns false for an address context.
   */
  public boolean isActive() {
    return false;
  }

  /** {@inheritDoc} */
  public void handleStart() {
    // handleStart and handleStop must be paired; a stop without a start throws.
    synchronizing = true;
  }

  /** {@inheritDoc} */
  public void handleStop() {
    if (!synchronizing) {
      throw new IllegalStateException(new StringBuffer("SyncDone called outside of synchronization! for handle=").append(handle).toString());
    }
    synchronizing = false;
  }

  /** {@inheritDoc} */
  public void handleRefresh() {
    // A refresh is only allowed after synchronization ends. With no pending session, the cached
    // request is replayed, which throws if none was ever received. Otherwise the pending session
    // is logged in.
    if (synchronizing) {
      throw new IllegalStateException("Synchronization still in progress");
    }
    if (pendingSession == null) {
      processCachedRequest();
    } else {
      login();
    }
    // ready is set after either branch, even when the login failed and was only logged.
    ready = true;
  }

  /** {@inheritDoc} */
  public boolean canProceed() {
    // ready latches. It also becomes true once the router already holds the pending PAP, and it is
    // never cleared here.
    if (ready) {
      return true;
    } else if (pendingSession != null && context.getOwner().hasPAP(pendingSession)) {
      return (ready = true);
    } else {
      return false;
    }
  }

  /**
   * This method checks if the address context is expired or not.
   * @param expirationThreshold time in millis, in terms of System.currentTimeMillis(),
   * after which an address has expired
   * @return true if the address context is expired
   */
  public boolean isExpired(long expirationThreshold) {
    boolean result = false;
    // The bound is inclusive: a threshold equal to expiryTime counts as expired. With the initial
    // -1, any non-negative threshold expires the context.
    if (expirationThreshold >= expiryTime) {
      result = true;
    }
    return result;
  }

  /**
   * Provisioning is not applied to an address context.
   *
   * @param ps the provisioning set containing any possible parameter changes to take effect
   * @return always null
   */
  public AccountingData2 applyProvisioning(ProvisioningSet ps) {
    return null;
  }

  /**
   * This method is used to process the address request message.
   *
   * @param job
   *        The address request message sent by the router.
   */
  public void processRequest(JunoseJob job) {
    UnsolicitedMessage message = (UnsolicitedMessage) job;
    List pris = message.getPris();
    request = null;
    for (Iterator i = pris == null ? Collections.EMPTY_LIST.iterator() : pris.iterator(); i.hasNext();) {
      Object entry = i.next();
      if (entry instanceof JunoseIpAddressRequestEntry) {
        request = (JunoseIpAddressRequestEntry) entry;
      }
    }
    if (request == null) {
      throw new AssertionError(new StringBuffer("Address request contains no address request entry: ").append(pris).toString());
    }

    if (isDiscover(request)) {
      handleDiscover();
      context.removeContext(clientType, handle);
    } else {
      handleAddressRequest();
    }
  }

  /** A request without a client address is a Discover. */
  private static boolean isDiscover(JunoseIpAddressRequestEntry entry) {
    byte[] address = entry.junoseIpAddressRequestClientAddress.getValue();
    for (int i = 0; i < address.length; i++) {
      if (address[i] != 0) {
        return false;
      }
    }
    return true;
  }

  /** Handles again the cached address request once its interface is known. */
  void reprocessAddressRequest() {
    processCachedRequest();
  }

  /** Handle processing a DISCOVER request message. */
  private final void handleDiscover() {
    // A Discover arriving during synchronization gets no decision at all; the caller still removes
    // the context.
    if (synchronizing) {
      errorLog.println("Got Discover REQ during synchronization. Ignoring!");
      return;
    }

    final String vrName = request.junoseIpAddressRequestVirtualRouterName.getStringValue();
    final String ifName = request.junoseIpAddressRequestInterfaceName.getStringValue();
    final byte[] macAddress = request.junoseIpAddressRequestMacAddress.getValue();
    final String macString = DhcpUtil.formatMacAddress(macAddress);

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer("Received Discover REQ for interface ").append(ifName).append(" with MAC ").append(macString).toString());
    }

    MacCacheData loginCredentials = null;
    loginCredentials = macCache.get(macString); //: Was this mac address seen before?
    //: Either load the credentials manually if this is the first contact, or using the
    // classify event.
    CachedDhcpProfile cachedProfile;
    UserClassificationContext uc = new UCCImpl("ADDR");

    ServiceActivationPoint sap = context.getOwner().getSAP(ifName, null);
    InterfaceClassificationContext cincc = sap == null ? null : sap.getICC();
    uc.setIcc(cincc);
    // A cached MAC entry is reused only if it is not stale for this VR, interface and
    // classification context. Otherwise it is evicted and reloaded from LDAP. A failed load leaves
    // the credentials null, and the device is then handled as unknown.
    if (loginCredentials == null || loginCredentials.isStale(vrName, ifName, uc)) {
      loginCredentials = null;
      macCache.remove(macString);
      try {
        loginCredentials = ldapDataManager.loadAuthProfile(macAddress, vrName, ifName, uc);
      } catch (DataManagerException dmex) {
        if (debugLog.isActive()) {
          debugLog.println("No registered equipment found in LDAP for MAC " + macString + ": " + dmex);
        }
      }
    }

    DiscoverDecisionHelper2 ddh = new DiscoverDecisionHelper2();
    DhcpProfile dhcpProfile = new DhcpProfile();
    DhcpPacketImpl dhcpPacket = new DhcpPacketImpl(request.junoseIpAddressRequestDhcpPacket.getValue());
    DhcpAuthEventImpl authEvent = null;
    // A cached DHCP profile skips authorization and classification here.
    if (loginCredentials != null && loginCredentials instanceof CachedDhcpProfile) {
      /* Cached dhcp profile takes precedence over everything. */
    } else {
      try {
        DhcpRequestContext arc;

        if (loginCredentials != null && loginCredentials instanceof AuthProfile) {
          final AuthProfile authProfile = (AuthProfile) loginCredentials;

          if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("Found cached Auth profile for MAC ").append(macString).append(": ").append(loginCredentials).toString());
          }

          String loginName = authProfile.getLoginName();

          // An AuthProfile is authorized with its own login name, domain and password. The event
          // is published to a retailer publisher only when a retailer is found, and join blocks
          // until the event completes.
          authEvent = new DhcpAuthEventImpl(cincc, dhcpProfile, macAddress, dhcpPacket, authProfile.getLoginName(), authProfile.getUserDomainName(),
              authProfile.getPassword());
          // retrieve the retailer configuration
          UserPluginConfig _i_uPIC = AccessManager.getAccessManager().getUserDB().getRetailer(authEvent.getDomain(), authEvent.getRouterName());
          if (_i_uPIC != null) {
            authEvent.setRetailerDn(_i_uPIC.getDn().toString());
            _i_uPIC.getDhcpAuthPublisher().publishAuthorizeEvent(authEvent);
          }
          authEvent.join();
          ddh.setReject(!authEvent.isAuthorized());
          dhcpProfile.setUserName(loginName);

          arc = new DhcpRequestContext(request, cincc, dhcpProfile);
        } else {
          if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("No cached profile for MAC ").append(macString).toString());
          }

          // An unknown MAC is accepted into classification without authorization.
          arc = new DhcpRequestContext(request, cincc);
          ddh.setReject(false);
        }

        if (!ddh.isReject()) {
          String classifiedMacString = classifier.classify(arc);
          if (debugLog.isActive()) {
            debugLog.println(new StringBuffer("DhcpClassification returned: ").append(classifiedMacString).toString());
          }

          // A "-" result from the classifier means no profile query. Any other result is used as a
          // query, and its result replaces the credentials.
          if (!"-".equals(classifiedMacString)) {
            try {
              loginCredentials = ldapDataManager.getAuthProfileByQuery2(macAddress, classifiedMacString);
            } catch (DataManagerException dmex) {
              warnLog.println("Cached DHCP Profile could not be loaded for query " + classifiedMacString + ": " + dmex);
            }
          }
        }
      } catch (ClassifyException cex) {
        errorLog.println(new StringBuffer("Problems creating Classifiation Context: ").append(cex).toString());
        // A classification failure drops the credentials, so the Discover ends rejected.
        loginCredentials = null;
      }
    }

    // Only a CachedDhcpProfile leads to acceptance. An AuthProfile that classification did not
    // turn into one ends rejected.
    if (loginCredentials != null && loginCredentials instanceof CachedDhcpProfile) {
      cachedProfile = (CachedDhcpProfile) loginCredentials;
      if (debugLog.isActive()) {
        debugLog.println(new StringBuffer("Found cached DHCP profile for MAC ").append(macString).append(": ").append(cachedProfile).toString());
      }

      //: Merge fields with authEvent
      DhcpProfile newProfile = cachedProfile.getDhcpProfile();
      // Values set on the authorization profile override the cached profile: non-null fields, and
      // a framed IP address other than 0, which marks it as unset.
      if (dhcpProfile.getVirtualRouterName() != null) {
        newProfile.setVirtualRouterName(dhcpProfile.getVirtualRouterName());
      }
      if (dhcpProfile.getRadiusFramedPool() != null) {
        newProfile.setRadiusFramedPool(dhcpProfile.getRadiusFramedPool());
      }
      if (dhcpProfile.getRadiusFramedIpAddress() != 0) {
        newProfile.setRadiusFramedIpAddress(dhcpProfile.getRadiusFramedIpAddress());
      }
      if (dhcpProfile.getUserName() != null) {
        newProfile.setUserName(dhcpProfile.getUserName());
      }
      if (dhcpProfile.getRadiusClass() != null) {
        newProfile.setRadiusClass(dhcpProfile.getRadiusClass());
      }
      if (dhcpProfile.getServiceBundle() != null) {
        newProfile.setServiceBundle(dhcpProfile.getServiceBundle());
      }
      dhcpProfile = newProfile;

      //: Get UserCredentials from the dhcp profile for identification purposes
      String loginName = dhcpProfile.getUserName();
      if (loginName != null) {
        ddh.setUserName(loginName);
        LoginNameParser p = LoginNameParser.getInstance();
        // The domain is parsed from the login name, so a name without a recognizable domain yields
        // whatever the parser returns for that name.
        ddh.setDomainName(p.parseDomainName(loginName));
      }
      ddh.setReject(false);
    } else {
      ddh.setReject(true);
    }

    if (!ddh.isReject()) {
      // The event from the AuthProfile path is reused so that it keeps its credentials. The final
      // accept is the result of this second authorization through the DHCP manager's publisher.
      if (authEvent == null) {
        authEvent = new DhcpAuthEventImpl(cincc, dhcpProfile, macAddress, dhcpPacket);
      }
      dhcpManager.getPublisher().publishAuthorizeEvent(authEvent);
      authEvent.join();
      ddh.setReject(!authEvent.isAuthorized());
    }

    if (dhcpProfile != null) {
      // A rejected decision carries none of the profile fields.
      if (!ddh.isReject()) {
        ddh.setFramedPool(dhcpProfile.getRadiusFramedPool());
        ddh.setFramedIp(dhcpProfile.getRadiusFramedIpAddress());
        ddh.setVendorAttr1(dhcpProfile.getVirtualRouterName());

        ddh.setLeaseTime(dhcpProfile.getLeaseTime());
        ddh.setServerName(dhcpProfile.getServerName());
        ddh.setBootFile(dhcpProfile.getBootFileName());
        ddh.parseDhcpOptions(dhcpProfile.getDhcpOptions());
        ddh.setVendorAttr31(dhcpProfile.getServiceBundle());

        ddh.setClassAttr(dhcpProfile.getRadiusClass());
      }
    }

    //: Send the decision back to the router
    try {
      ((JunoseRouterDriver) context.getOwner()).installEntry(this, ddh.toDiscoverDecisionEntry(), true);
    } catch (RouterException re) {
      LogWriter _ret = re.getErrorCode() == 2 ? warnLog : errorLog;
      _ret.println(new StringBuffer("Could not send Discover DEC to router: ").append(re).toString());
    }
    // The context is removed whether or not the decision reached the router.
    context.removeContext(clientType, handle);

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer("Handled Discover REQ msg for MAC ").append(macString).toString());
    }
  }

  /**
   * Handles the cached address request; fails if no request was received.
   */
  synchronized void processCachedRequest() {
    if (request != null) {
      handleAddressRequest();
    } else {
      throw new IllegalStateException("processAddressRequest() called without cached request");
    }
  }

  /** Handle processing an ADDRESS REQ request message */
  private synchronized final void handleAddressRequest() {
    final AbstractRouterDriver router = context.getOwner();
    final String ifName = request.junoseIpAddressRequestInterfaceName.getStringValue();
    final int ifIndex = (int) request.junoseIpAddressRequestIfIndex.getValue();
    final String macString = DhcpUtil.formatMacAddress(request.junoseIpAddressRequestMacAddress.getValue());
    final String vrName = request.junoseIpAddressRequestVirtualRouterName.getStringValue();
    final InetAddress clientAddress = IpAddressUtil.getInetAddress(request.junoseIpAddressRequestClientAddress.getValue());

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer("Received Address REQ (").append(clientAddress.getHostAddress()).append(") for interface ").append(ifName)
          .append(" with MAC ").append(macString).toString());
    }

    UserSession session = null;
    // An existing, non-logging-out session with the same address and VR means this request is
    // either a repeat or a move. On the same interface it is ignored. On a different interface
    // processing continues, logged at debug if the old interface was flagged by a delete and as an
    // error otherwise.
    if ((session = userManager.get(clientAddress, vrName)) != null && !session.isLoggingOut()) {
      //: NOTE: we should not see address REQ messages for already known users
      if (ifIndex == session.getPAP().getClassificationContext().getIfIndex()) {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("Ignored address REQ for already known user at ").append(clientAddress.getHostAddress()).append(" with MAC ")
              .append(macString).append("; user may have been previously restored during synch.").toString());
        }
        return;
      } else if (((InterfaceServiceActivationPoint) session.getPAP().getSap()).isFlagged()) {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("UserSession already exists for a different interface!").append(clientAddress.getHostAddress())
              .append(" interfaceName=").append(ifName).append(" old interfaceName=")
              .append(session.getPAP().getClassificationContext().getInterfaceName()).toString());
        }

      } else {
        errorLog.println(new StringBuffer("UserSession already exists for a different interface!").append(clientAddress.getHostAddress())
            .append(" interfaceName=").append(ifName).append(" old interfaceName=")
            .append(session.getPAP().getClassificationContext().getInterfaceName()).toString());
      }
    }

    //: Defer the request if the binding information for the interface is not known yet
    final ExpiringEntryMap pendingWork = router.getPendingWork();
    ServiceActivationPoint sap = null;
    // The SAP lookup and the queueing happen under one lock on the pending map, so the check and
    // the put cannot interleave with other users of that lock.
    synchronized (pendingWork) {
      sap = router.getSAP(ifName, null);

      if (sap == null //: We have no previous record of this interface
          || sap.getICC().getIfIndex() != ifIndex) //: We have a record, but it's out of date
      {
        //: Binding info is missing.. queue for later processing
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("Deferring handling of address REQ for IP ").append(clientAddress.getHostAddress())
              .append(" due to missing interface: ").append(ifName).toString());
        }

        // Only one request is kept per interface index; a newer request replaces an older one.
        final Object replaced = pendingWork.remove(ifIndex); //: Clear any existing pending requests
        if (replaced != null) {
          errorLog.println(new StringBuffer("Pending address request for interface ").append(ifName)
              .append(" already exists: overwriting previous request for ").append(clientAddress.getHostAddress()).toString());
        }

        // The deferred request expires one TTL from now. For example, a ttlMillis of 30000 gives
        // expiry 30 s later, as judged by isExpired.
        expiryTime = System.currentTimeMillis() + pendingWork.ttlMillis;
        pendingWork.put(ifIndex, this);
        return;
      }
    }
    try {
      // If the acknowledgement fails, no pending session is created. The request stays cached, and
      // a later refresh replays it.
      router.sendDecision(this, false, null, null, true, false); //: Let the router know we got it
    } catch (RouterException re) {
      LogWriter _ret = re.getErrorCode() == 2 ? warnLog : errorLog;
      _ret.println(new StringBuffer("Could not manage address: ").append(re).toString());
      return;
    }

    pendingSession = new SapLciBinding(sap, new JunoseIpAddressUserState(request, this));

    // During synchronization the binding is only recorded on the router; the login happens later,
    // on refresh. Outside synchronization the MAC cache entry is evicted first, so the next
    // Discover reloads it.
    if (synchronizing) {
      router.updatePAP(pendingSession);
    } else {
      macCache.remove(macString);
      login();
    }

    if (debugLog.isActive()) {
      debugLog.println(new StringBuffer("Handled Address REQ msg for MAC ").append(macString).toString());
    }
  }

  /** Logs in the pending session and adds it to the router. */
  private final void login() {
    final LoginStrategy s = new DhcpLoginSession(pendingSession);
    try {
      // A rejected login is only logged at debug, and the PAP is not added to the router.
      s.checkPap(pendingSession);
      context.getOwner().addPAP(pendingSession);
    } catch (SessionException e) {
      debugLog.println(new StringBuffer("Login failed: ").append(e).toString());
    }
  }

  /**<p>Unsolicited reports are not supported.</p>
   * @param job the JunoseJob to be processed
   */
  public void processResponse(JunoseJob job) {
    throw new UnsupportedOperationException("Not supporting unsolicted report");
  }

  /**This method is used to process a delete request (DRQ) for this
   * address context.
   * @param job the JunoseJob to be processed
   */
  public void processError(JunoseJob job) {
    if (pendingSession != null) {
      // On an IP interface an address delete does not remove the session. The SAP is flagged
      // instead, so a later request for the same address on another interface is logged at debug
      // rather than as an error.
      if (((InterfaceServiceActivationPoint) pendingSession.getSap()).isIpInterface()) {
        if (debugLog.isActive()) {
          debugLog.println("Ignoring address DRQ: will wait for DSI DRQ: PAP = " + pendingSession);
        }
        ((InterfaceServiceActivationPoint) pendingSession.getSap()).setFlagged();
        return;
      } else {
        if (debugLog.isActive()) {
          debugLog.println(new StringBuffer("Processing DRQ for AddressCtx ").append(toString()).toString());
        }
        new PapLoginSession(pendingSession).stopSession();
        context.getOwner().removePAP(pendingSession);
      }
    } else {
      if (debugLog.isActive()) {
        debugLog.println("Processing DRQ for AddressCtx: PAP is null");
      }
    }
  }

  /**<p>Unsolicited accounting is not supported on an address context.</p>
   * @param job the JunoseJob to be processed
   */
  public void handleSwitch(JunoseJob job) {
    throw new UnsupportedOperationException("Unsolicieted accounting not supported on address context");
  }

  /** Reset the request related instance state. */
  private final void resetClosed() {
    // Called from the constructor, so every new context starts with no request, no pending
    // session, not synchronizing and not ready.
    request = null;
    pendingSession = null;
    synchronizing = false;
    ready = false;
  }

  AddressContext(final ClientInfo2 clientInfo, final Handle handle, final ContextManager manager) {
    super(clientInfo, handle, manager);

    resetClosed();

    // Until the request is deferred, -1 makes the context count as expired for any non-negative
    // threshold.
    expiryTime = -1;
    initServices();
  }
}

/*
 * Runs a simulated router driver whose interfaces, user sessions and provisioning data live in a
 * session store, and which only works while this SAE holds the master role in its community.
 * onMasterAppointed opens the master store and replays its tagged byte records through
 * restoreState into SAPs, PAP bindings and user sessions, then marks the driver running.
 * onSlaveAcquired and stop tear that state down again through shutdownDriver. createInterface and
 * attachInterface turn an ExtIntf into a SAP and binding and persist it with tag 1, while
 * storeState and updateState persist session bytes with tag 0; a SessionStoreException2 on any of
 * these write paths schedules a driver shutdown. The running flag is guarded by stateLock, and an
 * inner MIB agent reads the counters that the synchronized setter methods accumulate.
 */
package net.jalnero.smgt.sae.router.sim;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.jalnero.smgt.lib.config.Util;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceDataManager;
import net.jalnero.smgt.sae.plugin.AuthPluginEventPublisher;
import net.jalnero.smgt.sae.plugin.PluginManager;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventPublisher;
import net.jalnero.smgt.sae.router.ExtIntf;
import net.jalnero.smgt.sae.router.InterfaceClassificationContext;
import net.jalnero.smgt.sae.router.InterfaceTrackingEvent;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.RouterSettings;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.router.ServiceActivationPoint;
import net.jalnero.smgt.sae.saeimpl.MasterCallback;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.saeimpl.SaeException;
import net.jalnero.smgt.sae.session.LoginStrategy;
import net.jalnero.smgt.sae.session.PapUserSession;
import net.jalnero.smgt.sae.session.PppInterfaceChangeLogin;
import net.jalnero.smgt.sae.session.SessionFactory;
import net.jalnero.smgt.sae.session.SessionRegistry;
import net.jalnero.smgt.sae.session.SimulatedLoginSession;
import net.jalnero.smgt.sae.sessionStore.SessionStoreException2;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sysman.mi.RouterDriverMIPOA;

/**
 * As a MasterCallback, the driver has live state only between onMasterAppointed and
 * onSlaveAcquired or stop; before the first appointment running is false and no store has been
 * opened by this class.
 */
public class ProxyRouterDriver
    extends SimRouterDriver
    implements MasterCallback {

  /**
   * The four writers share one name and differ only in the byte passed; shutdownLog reports
   * community shutdown failures, sessionLog traces bindings, logins and SNMP commands,
   * snmpErrorLog records rejected MIB writes and driverLog records master-role changes.
   */
  private static LogWriter shutdownLog = LogWriter.getLogWriter(
      "ProxyRouterDriver", (byte) 9);
  private static LogWriter sessionLog = LogWriter.getLogWriter(
      "ProxyRouterDriver", (byte) 10);
  private static LogWriter snmpErrorLog = LogWriter.getLogWriter(
      "ProxyRouterDriver", (byte) 50);
  private static LogWriter driverLog = LogWriter.getLogWriter(
      "ProxyRouterDriver", (byte) 20);

  /**
   * SNMP agent for the sim router driver.
   */
  private SnmpRouterDriverMib mibAgent;

  // Variables for mibAgent
  private long startTime;
  /**
   * Counters read by SnmpRouterDriverMib; all but two change only inside the synchronized setter
   * methods below, while the two user-session counters are bumped by attachInterface and
   * discardPAP outside any lock.
   */
  private int jobQueueAgeValue;
  private int jobQueueTimeTotal;
  private int numberJobsAdded;
  private int numberJobsRemoved;
  private int numberAddNotificationRecv;
  private int numberChgNotificationRecv;
  private int numberDelNotificationRecv;
  private int addNotificationHandleTotal;
  private int chgNotificationHandleTotal;
  private int delNotificationHandleTotal;
  private int numberUserSessionsEstablished;
  private int numberUserSessionsRemoved;

  /**
   * Every store write, update and removal in this class goes through this manager, and it is also
   * where the master store is opened and closed.
   */
  private final ProxySessionManager sessionStoreManager;

  // Community membership of this driver.
  private MasterElectionMember communityMember;

  // Owner of this driver.
  private ProxyDriverManager routerDriverOwner;

  // This lock protects variables: "stopped" and "running"
  private Object stateLock;
  // This flag is true while the driver is running with loaded state
  private boolean running;

  /**
   * Entries of routerProperties selected by the "sessionStore." prefix, with rootDir defaulted to
   * var/sim; onMasterAppointed hands them to SessionStoreFactory.getMasterStore.
   */
  private Properties sessionStoreProperties;

  /**
   * The running check and reset happen under stateLock, so once one caller has cleared running,
   * later callers return at once until the driver runs again. Listener failures are logged one by
   * one so a failing listener does not keep the rest from hearing routerShutdown.
   */
  void shutdownDriver() {
    synchronized (stateLock) {
      if (!running) {
        // Nothing to do unless the driver is running.
        return;
      }
      running = false;
    }

    // Close the session store.
    sessionStoreManager.closeSessionStore();

    // Halt the connection to community of SAEs.
    try {
      // An IllegalStateException here is only logged, so the listeners are still notified.
      communityMember.shutdown();
    } catch (IllegalStateException e) {
      if (shutdownLog.isActive()) {
        shutdownLog.println("Failed to shutdown CommunityMember: " + e);
      }
    }

    // Notify the listeners registered with the RouterRegistry, if any.
    RouterRegistry registry = RouterRegistry.getInstance();
    RouterDriverHolder holder = new RouterDriverHolder(this);
    for (Iterator lit = registry.getListeners(this);
         lit.hasNext(); ) {
      RouterStateListener listener = (RouterStateListener) lit.next();
      try {
        listener.routerShutdown(holder);
      }
      catch (RouterException e) {
        SimRouterLoggers.errorLog.println("RouterEventListener failed: " + e);
      }
    }

  }

  /**
   * Shuts this driver down and unregisters it from its owner.
   */
  public synchronized void shutdown() {

    // Passing true also detaches the driver from its ProxyDriverManager and unregisters the MIB
    // agent.
    stop(true);

  }

  /**
   * The stopped flag makes the teardown run once until onMasterAppointed clears it again.
   * shutdownDriver then takes stateLock while this monitor is held, giving the lock order this,
   * then stateLock. With unregister false, as from the SNMP shutdown command, the driver stays
   * attached to its owner and the MIB agent stays registered.
   */
  synchronized void stop(boolean unregister) {

    if (!stopped) {
      stopped = true;
      shutdownDriver();
      if (unregister) {
        // Unregister self from the router driver manager.
        routerDriverOwner.detachDriver(this);
        mibAgent.unregister();
      }
      // Cancels each SAP timer so no session timeout fires after shutdown; the SAP map itself is
      // left filled.
      for (SimServiceActivationPoint sap :
           (Collection<SimServiceActivationPoint>) sapsByInterface.values()) {
        sap.cancelTimer();
      }

    }
    // The sweep task reference is dropped even when the driver had already been stopped.
    if (sweepTask != null) {
      sweepTask = null;
    }

  }

  /**
   * If a store is already open it is reconfigured at once with the new settings; otherwise they
   * take effect when onMasterAppointed opens the master store.
   */
  public void setProperties(Properties routerProperties) {
    this.routerProperties = routerProperties;

    this.sessionStoreProperties = PropertyUtil.getPropertiesByPrefix(
        routerProperties, "sessionStore.");
    if (!sessionStoreProperties.containsKey("rootDir")) {
      sessionStoreProperties.put("rootDir", "var/sim");
    }

    if (sessionStoreManager.getSessionStore() != null) {
      sessionStoreManager.getSessionStore().configure(sessionStoreProperties);
    }

  }

  /**
   * Restore state from a session map.
   * @param opaqueState map with key == sessionId, value == state bytes.
   */
  void restoreState(Map opaqueState) {
    SimRouterLoggers.debugLog.println("Restore");

    // Raw provisioning-object bytes keyed by id; they are not decoded here but handed to
    // SimPORetriever after the loop.
    Map theProvisionObjMap = new HashMap();
    // Replaces any factory from an earlier mastership; each session restored below is registered
    // with this one.
    sessionFactory = new SessionFactory(this);

    // Restore all the objects
    for (Object o : opaqueState.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      Long key = (Long) entry.getKey();
      byte[] value = (byte[]) entry.getValue();

      // The first byte is the record tag: 0 for session state written by storeState and
      // updateState, 1 for interface state written by createInterface and attachInterface, 2 for
      // provisioning objects. An empty value array makes value[0] throw
      // ArrayIndexOutOfBoundsException, which is not caught here and ends the whole restore.
      switch (value[0]) {
        case 2:
          SimIdCounter.ensureAtLeast(key);
          theProvisionObjMap.put(key, value);
          break;

        case 1:
          try {
            // The first two bytes tell whether the data is gzipped.
            int mn = (value[1] & 0xFF) + ((value[2] & 0xFF) << 8);
            // The stream skips the tag byte, so the gzip header or plain object stream begins at
            // offset 1.
            ByteArrayInputStream bais =
                new ByteArrayInputStream(value, 1, value.length - 1);
            OptimizedObjectInputStream oois;
            if (mn == GZIPInputStream.GZIP_MAGIC) {
              oois = new OptimizedObjectInputStream(
                  new GZIPInputStream(bais));
            }
            else {
              oois = new OptimizedObjectInputStream(bais);
            }
            ExtIntf sci = (ExtIntf) oois.readObject();
            // Bound to this driver before restoreInterface builds a SAP around it.
            sci.setRouterDriver(this);
            restoreInterface(key, sci);
          }
          catch (Exception ex) {
            // A failing record is only logged and skipped; the remaining entries are still
            // restored.
            SimRouterLoggers.errorLog.println("Cannot restore ExtIntf: " + ex);
          }
          break;

        case 0:
          // The store key itself becomes the state handle, so a restored session keeps the id it
          // was stored under.
          SimStateHandle handle = new SimStateHandle(key);
          try {
            sessionFactory.restoreSessionRange(handle,
                                               value, 1, value .length - 1);
          }
          catch (Exception ex) {
            SimRouterLoggers.errorLog.println("Cannot restore opaqueState: "
                                              + ex);
          }
          break;

        default:
          // Unknown tags are logged and deleted from the store so they are not met again on the
          // next restore; errors from that removal are ignored.
          SimRouterLoggers.errorLog.println("Found unknown TAG=" + value[0] +
                                            " removing key "
                                            + key);
          try {
            sessionStoreManager.getSessionStore().remove(key);
          }
          catch (Exception ex) {
            // Dont do anything.
          }
          break;
      }
    }

    SimPORetriever poRetriever =
        new SimPORetriever(theProvisionObjMap,
                           sessionStoreManager.getSessionStore());
    // finishRecover returns a registry whose router interfaces and provisioning sets are deleted
    // from the store below, and poRetriever then discards the provisioning objects nobody claimed.
    SessionRegistry registry = sessionFactory.finishRecover(poRetriever);

    // Remove the state handles returned by the registry.
    for (Iterator it = registry.getRouterInterfaces().iterator(); it.hasNext(); ) {
      RouterSerializable handle = (RouterSerializable) it.next();
      try {
        removeState(handle, null);
      }
      catch (RouterException e) {
        // The first failing removal ends this loop and leaves the later handles in the store; if
        // it was a store error, removeState has already scheduled a shutdown.
        break;
      }
    }
    poRetriever.discardUnclaimed();

    // Remove the provisioned objects of the sets returned by the registry.
    for (Iterator it = registry.getProvisioningSets().iterator();
         it.hasNext(); ) {
      ProvisioningSet ps = (ProvisioningSet) it.next();
      removeProvisionedObjects(ps);
    }

    // restore returns the number of user sessions it started; the PluginManager receives true only
    // when there were none to restore.
    int userSessionCount = sessionFactory.restore();
    if (userSessionCount == 0) {
      ( (PluginManager) Main.theComponentRegistry.get(
          "PluginManager.component")).notifySyncComplete(getRouterName(), true);
      SimRouterLoggers.infoLog.println("no user sessions to restore.");
    }
    else {
      ( (PluginManager) Main.theComponentRegistry.get(
          "PluginManager.component")).notifySyncComplete(getRouterName(), false);
      SimRouterLoggers.infoLog.println("Started restoration of " +
          userSessionCount + " user sessions.");
    }

  }

  /**
   * Set up the interface provisioning bindings, tracking objects, etc.
   * for an interface we know about.
   */
  private final void restoreInterface(Long intfKey, ExtIntf ext) {

    // The SAP is built before the expiry check, but it is only registered when the interface has
    // not yet timed out.
    SimServiceActivationPoint sap =
        new SimServiceActivationPoint(this, intfKey, ext, trackingEventPublisher);
    long timeout = ext.getSessionTimeout();
    if (timeout > 0) {
      long osu = ext.getSessionUpdateTime();
      // Remaining lifetime measured from the last session update: with a timeout of 60000 and an
      // update 45000 ms ago the timer gets 15000; with an update 70000 ms ago the result is -10000
      // and the interface counts as expired.
      long tuntil = timeout + osu - System.currentTimeMillis();
      if (tuntil <= 0) {
        try {
          // An expired interface is deleted from the store, and no SAP, binding or timer is
          // registered for it.
          sessionStoreManager.getSessionStore().remove(intfKey);
        }
        catch (Exception ex) {
          SimRouterLoggers.errorLog.println("Problem removing expired ExtIntf "
                                            + ex);
        }
        return;
      }
      sap.scheduleTimer(tuntil);
    }
    sapsByInterface.put(ext.getInterfaceName(), sap);

    // Now restore pap.
    SapLciBinding pap = new SapLciBinding(sap, ext);
    // Each restored binding starts with an empty provisioning list.
    papProvisioningSets.put(pap, new LinkedList());
    // papsByInterface maps an interface name to the set of its bindings; attachInterface expects
    // at most one entry per set.
    Set paplist = (Set) papsByInterface.get(ext.getInterfaceName());
    if (paplist == null) {
      paplist = new HashSet();
      papsByInterface.put(ext.getInterfaceName(), paplist);
    }
    paplist.add(pap);

    // Index the pap by its lciId.
    papsByKey.put(pap.getLciId(), pap);

  }

  public SessionFactory getSessionFactory() {

    return sessionFactory;
  }

  /**
   * Deletes the ids of the set from the store one at a time; a null set is ignored, and a failed
   * delete is only logged so the remaining ids are still tried. Each id must be a
   * SimProvisioningId or the cast throws ClassCastException.
   */
  private final void removeProvisionedObjects(ProvisioningSet ps) {

    if (ps == null) {
      return;
    }
    List ids = ps.getProvisioningIds();

    for (Iterator iit = ids.iterator(); iit.hasNext(); ) {
      SimProvisioningId id = (SimProvisioningId) iit.next();
      try {
        sessionStoreManager.getSessionStore().remove(id.getId());
      }
      catch (Exception ex) {
        SimRouterLoggers.errorLog.println("Problem removing ProvisionedObjects: "
                                          + ex);
      }
    }

  }

  /**
   * Allocates a new handle, writes the state behind tag 0 so restoreState routes it to
   * SessionFactory.restoreSessionRange, and returns the handle for later updateState and
   * removeState calls. For example a 3-byte state {a,b,c} is stored as {0,a,b,c}.
   */
  public RouterSerializable storeState(byte[] opaqueState,
                                       RouterSettings settings) throws
      RouterException {

    SimStateHandle sessionHandle = SimStateHandle.create();

    byte[] barray = new byte[opaqueState.length + 1];
    barray[0] = 0;
    System.arraycopy(opaqueState, 0, barray, 1, opaqueState.length);

    try {
      sessionStoreManager.storeSessionData(sessionHandle, barray);
    }
    catch (SessionStoreException2 ex) {
      // A store failure schedules a driver shutdown before it is rethrown as a RouterException
      // with the same message; the same pattern recurs in each store write below.
      scheduleShutdown();
      throw new RouterException(ex.getMessage());
    }
    catch (RouterException ex) {
      throw ex;
    }

    return sessionHandle;
  }

  /**
   * Same tag-0 encoding as storeState, written under the handle the caller got from storeState.
   */
  public void updateState(RouterSerializable sessionHandleO,
                          byte[] opaqueState,
                          RouterSettings settings) throws RouterException {

    byte[] barray = new byte[opaqueState.length + 1];
    barray[0] = 0;
    System.arraycopy(opaqueState, 0, barray, 1, opaqueState.length);

    try {
      sessionStoreManager.storeSessionData(sessionHandleO, barray);
    }
    catch (SessionStoreException2 ex) {
      scheduleShutdown();
      throw new RouterException(ex.getMessage());
    }
    catch (RouterException ex) {
      throw ex;
    }

  }

  public void removeState(RouterSerializable sessionHandleO,
                          RouterSettings settings) throws RouterException {

    // A null handle is only logged, so callers need not check for it before calling.
    if (sessionHandleO == null) {
      SimRouterLoggers.debugLog.println("Cannot remove null state");
      return;
    }
    try {
      sessionStoreManager.removeSessionData(sessionHandleO);
    }
    catch (SessionStoreException2 ex) {
      scheduleShutdown();
      throw new RouterException(ex.getMessage());
    }
    catch (RouterException ex) {
      throw ex;
    }

  }

  /**
   * Drops the binding from all indexes under the driver monitor. When it was the last binding on
   * its interface, the interface is torn down as well: its provisioned objects and stored state
   * are deleted, its SAP leaves the maps, tracking listeners get a stop event and its timer is
   * cancelled. The session stop and the counter update run after the lock is released.
   */
  public void discardPAP(SapLciBinding pap, RouterSettings settings) throws
      RouterInitException {
    // Discard user session and remove its related ServiceActivationPoint
    // from the set of available points.

    if (sessionLog.isActive()) {
      sessionLog.println("Start discardPAP " + pap);
    }

    synchronized (this) {
      papProvisioningSets.remove(pap);
      papsByKey.remove(pap.getLciId());

      // The ServiceActivationPoint is to be removed from its dictionary.

      InterfaceClassificationContext context = pap.getClassificationContext();
      Set paplist = (Set) papsByInterface.get(context.getInterfaceName());
      if (paplist == null) {
        // When no binding set exists for the interface the method returns here, without calling
        // stopSession or counting a removal.
        return;
      }

      paplist.remove(pap);

      if (paplist.isEmpty()) {
        ServiceActivationPoint sap = pap.getSap();
        SimServiceActivationPoint simSap = (SimServiceActivationPoint) sap;
        if (sessionLog.isActive()) {
          sessionLog.println("paps is empty - remove sap " + simSap);
        }
        try {
          removeProvisionedObjects(simSap.getDefaultProvisioningSet());
          sessionStoreManager.removeSessionData(simSap.getInterfaceSession().
                                                getStateHandle());
        }
        catch (SessionStoreException2 ex) {
          // A store failure schedules a shutdown and throws RouterInitException before the SAP,
          // its map entries and its timer are removed; any other exception is only logged and the
          // teardown goes on.
          scheduleShutdown();
          throw new RouterInitException(ex.getMessage());
        }
        catch (Exception ex) {
          driverLog.println("Problem removing SAP: ", ex);
        }
        papsByInterface.remove(context.getInterfaceName());

        sapsByInterface.remove(context.getInterfaceName());
        sapProvisioningSets.remove(sap);

        InterfaceTrackingEvent event = new InterfaceTrackingEvent(sap);
        // The same event goes to the registry-wide publisher and to this driver's own plugin
        // publisher.
        RouterRegistry.getInstance().getTrackingEventPublisher().
            publishStopTrackingEvent(event);
        trackingEventPublisher.publishStopTrackingEvent(event);

        simSap.cancelTimer();
      } // if (paplist.isEmpty())

    } // sync(this)

    // Telling the PAP that this is the end.
    new PapUserSession(pap).stopSession();
    numberUserSessionsRemoved++;
    if (sessionLog.isActive()) {
      sessionLog.println("Finished discarding PAP " + pap);
    }
  }

  /**
   * Creates a simulated interface.
   */
  public synchronized SapLciBinding createInterface(String ipAddress,
      String loginName, String serviceBundle, String radiusClass,
      String interfaceName, String ifAlias, String ifDescr, String nasPortId,
      String macAddress, String loginType, String interfaceType,
      String tunnelServerIp, String tunnelServerIpMask,
      String tunnelId, String tunnelSessionId)
      throws RouterException {

    InetAddress inetAddr = null;
    // Each optional argument follows the same rule: null or empty leaves the ExtIntf default in
    // place.
    if (ipAddress != null && ipAddress.length() > 0) {
      inetAddr = IpAddressUtil.getInetAddress(ipAddress);
    }

    ExtIntf ext = new ExtIntf(this, inetAddr, -1);

    if (loginName != null && loginName.length() > 0) {
      ext.setLoginName(loginName);
    }
    if (serviceBundle != null && serviceBundle.length() > 0) {
      ext.setServiceBundle(serviceBundle);
    }
    if (radiusClass != null && radiusClass.length() > 0) {
      ext.setRadiusClass(radiusClass);
    }
    if (interfaceName != null && interfaceName.length() > 0) {
      ext.setInterfaceName(interfaceName);
    }
    if (ifAlias != null && ifAlias.length() > 0) {
      ext.setIfAlias(ifAlias);
    }
    if (ifDescr != null && ifDescr.length() > 0) {
      ext.setIfDescr(ifDescr);
    }
    if (nasPortId != null && nasPortId.length() > 0) {
      ext.setNasPortId(nasPortId);
    }
    if (macAddress != null && macAddress.length() > 0) {
      // The MAC string is parsed before the try block, so whatever parseMacAddress throws reaches
      // the caller directly.
      ext.setMacAddress(DhcpUtil.parseMacAddress(macAddress));
    }
    if (loginType != null && loginType.length() > 0) {
      ext.setLoginType(loginType);
    }

    if (interfaceType != null && interfaceType.length() > 0) {
      ext.setInterfaceType(interfaceType);
    }

    if (tunnelServerIp != null && tunnelServerIp.length() > 0) {
      InetAddress tunnelServerInetAddr =
          IpAddressUtil.getInetAddress(tunnelServerIp);
      // Only the raw address bytes are kept on the interface.
      ext.setTunnelServerIpAddress(tunnelServerInetAddr.getAddress());
    }

    // tunnel server IP Mask
    if (tunnelServerIpMask != null && tunnelServerIpMask.length() > 0) {
      try {
        // For example "24" sets a mask of 24, while "24x" or a value beyond int range is dropped
        // silently and the field keeps its default; the same holds for the two tunnel ids below.
        int iTunnelServerIpMask = Integer.parseInt(tunnelServerIpMask);
        ext.setTunnelServerIpMask(iTunnelServerIpMask);
      }
      catch (NumberFormatException ex) {
        //DO NOTHING AS THE NUMBER FORMAT IS INCORRECT
      }
    }

    //tunnelId
    if (tunnelId != null && tunnelId.length() > 0) {
      try {
        int iTunnelId = Integer.parseInt(tunnelId);
        ext.setTunnelId(iTunnelId);
      }
      catch (NumberFormatException ex) {
        //DO NOTHING AS THE NUMBER FORMAT IS INCORRECT
      }
    }

    //tunnelSessionId
    if (tunnelSessionId != null && tunnelSessionId.length() > 0) {
      try {
        int iTunnelSessionId = Integer.parseInt(tunnelSessionId);
        ext.setTunnelSessionId(iTunnelSessionId);
      }
      catch (NumberFormatException ex) {
        //DO NOTHING AS THE NUMBER FORMAT IS INCORRECT
      }
    }

    SimServiceActivationPoint sap = findOrCreateSap(ext);
    try {
      // The interface record is written under the SAP's interface-session handle with tag 1, so
      // restoreState later rebuilds it through restoreInterface.
      byte[] barray = ext.getOpaqueState();
      byte[] state = new byte[1 + barray.length];
      state[0] = 0x01;
      System.arraycopy(barray, 0, state, 1, barray.length);
      sessionStoreManager.storeSessionData(sap.getInterfaceSession().
                                           getStateHandle(), state);
    }
    catch (SessionStoreException2 ex) {
      scheduleShutdown();
      throw new RouterException(ex.getMessage());
    }
    catch (RouterException ex) {
      throw ex;
    }
    catch (Exception ex) {
      // Failures other than store and router errors are wrapped in a RouterException, and no
      // shutdown is scheduled for them.
      throw new RouterException("Creation of simulated interface failed: " +
                                ex);
    }

    // The binding is created only after the state has been stored, so a failed store leaves no
    // binding behind.
    return createPap(sap, ext);
  }

  /**
   * Returns true when a new binding was created for the interface and false when its single
   * existing binding was switched to the new ExtIntf; that choice also picks the login strategy,
   * SimulatedLoginSession for a new binding and PppInterfaceChangeLogin for an update.
   */
  public boolean attachInterface(ExtIntf ext)
      throws RouterException {

    SimServiceActivationPoint sap = findOrCreateSap(ext);
    boolean newInterface = true;

    SapLciBinding pap = null;
    try {
      LoginStrategy loginAlgo = null;

      synchronized (this) {
        // Lookup and creation happen under the driver monitor so two attaches for one interface
        // cannot both create a binding; the login itself runs outside the lock.
        Set paplist = (Set) papsByInterface.get(ext.getInterfaceName());
        if (paplist == null || paplist.isEmpty()) {
          pap = createPap(sap, ext);
          newInterface = true;
          loginAlgo = new SimulatedLoginSession(ext.getLoginType(), pap);
        }
        else {
          Iterator itr = paplist.iterator();
          pap = (SapLciBinding) itr.next();
          if (itr.hasNext()) {
            // AssertionError is an Error rather than an Exception, so the catch blocks below do
            // not discard the binding when it is thrown.
            throw new AssertionError(
                "Found multiple PAP associated with same SimSAP");
          }
          pap.setLci(ext);
          newInterface = false;
          loginAlgo = new PppInterfaceChangeLogin(ext.getLoginType(), pap);
        }

      } // synch

      // Run the login for this pap.
      if (loginAlgo != null) {
        loginAlgo.checkPap(pap);
      }

      if (sessionLog.isActive()) {
        sessionLog.println("Finished User Login for pap: " + pap);
      }

      // Always update the ext object
      byte[] barray = ext.getOpaqueState();
      byte[] state = new byte[1 + barray.length];
      state[0] = 0x01;
      System.arraycopy(barray, 0, state, 1, barray.length);
      sessionStoreManager.storeSessionData(sap.getInterfaceSession().
                                           getStateHandle(), state);
      // Start the session timeout for this login.

      long timeout = ext.getSessionTimeout();
      if (timeout > 0) {
        // Unlike restoreInterface, the timer here gets the full timeout because the session starts
        // now.
        sap.scheduleTimer(timeout);
      }
    }
    catch (SessionStoreException2 ex) {
      scheduleShutdown();
      throw new RouterException(ex.getMessage());
    }
    catch (Exception ex) {
      if (SimRouterLoggers.debugLog.isActive()) {
        SimRouterLoggers.debugLog.println(
            "Failed to login user for simulated ip address");
      }
      // Discard the pap that was created or updated above.
      if (pap != null) {
        // For an existing interface this discards the binding that was there before the attach,
        // and with it the SAP when it was the last one; if discardPAP itself throws, that
        // exception replaces the one below.
        discardPAP(pap, null);
      }
      throw new RouterException("Failed to login user: " + ex);
    }
    // Counted only when the login and the store both succeeded.
    numberUserSessionsEstablished++;
    return newInterface;
  }

  public void provisionObjects(ServiceActivationPoint sap,
                               RouterSettings settings) throws
      RouterException {

    // Only gives the SAP's interface session a fresh handle; createInterface and attachInterface
    // later store the interface record under it.
    sap.getInterfaceSession().setStateHandle(SimStateHandle.create());

  }

  public void updateProvisioningObjects(ServiceActivationPoint sap,
                                        RouterSettings settings) throws
      RouterException {
    return;
  }

  /**
   * Listeners see this order: routerConnected, then any running state is dropped, the master store
   * is opened and restored, running and stopped are set, and routerOperational comes last. If the
   * master store cannot be opened, SaeException is thrown and running stays false.
   */
  public void onMasterAppointed() throws SaeException {

    driverLog.println("This driver is appointed to the master.");

    RouterRegistry registry = RouterRegistry.getInstance();
    RouterDriverHolder holder = new RouterDriverHolder(this);
    for (Iterator lit = registry.getListeners(this);
         lit.hasNext(); ) {
      RouterStateListener listener = (RouterStateListener) lit.next();
      try {
        listener.routerConnected(holder);
      }
      catch (RouterException e) {
        SimRouterLoggers.errorLog.println("RouterEventListener failed: " + e);
      }
    }

    // Clean up if this driver was already running.
    boolean previouslyRunning;
    // running is cleared before the store is swapped, so a shutdownDriver call in the meantime
    // finds nothing to do.
    synchronized (stateLock) {
      previouslyRunning = running;
      running = false;
    }
    // Only the old store is closed: shutdownDriver would step down the community member that has
    // just appointed this driver and tell the listeners routerShutdown.
    if (previouslyRunning) {
      sessionStoreManager.closeSessionStore();
    }

    // Access and load the transferred state
    Map opsMap = null;

    // Set the state to the master SessionStore
    try {
      // initSessionStore opens the master store and returns its stored entries, which restoreState
      // then replays.
      opsMap = sessionStoreManager.initSessionStore(SessionStoreFactory.
                                                    getMasterStore(
          getRouterName(), sessionStoreProperties));
    }
    catch (RouterException ex) {
      // The cause is dropped; running stays false, although routerConnected has already gone out
      // to the listeners.
      throw new SaeException("Could not obtain the master SessionStore");
    }

    // Load the transfered state into this driver instance.
    restoreState(opsMap);

    synchronized (stateLock) {
      running = true;
      // stopped is cleared as well, so a later stop or shutdown tears the driver down again.
      stopped = false;
    }

    // Notify the listeners that the router is operational, if any.
    for (Iterator lit = registry.getListeners(this);
         lit.hasNext(); ) {
      RouterStateListener listener = (RouterStateListener) lit.next();
      try {
        listener.routerOperational(holder);
      }
      catch (RouterException e) {
        SimRouterLoggers.errorLog.println("RouterEventListener failed: " + e);
      }
    }
    driverLog.println("appointed() done.");
  }

  void setCommunityMember(MasterElectionMember member) {
    this.communityMember = member;
  }

  MasterElectionMember getCommunityMember() {
    return this.communityMember;
  }

  ProxySessionManager getSessionStoreManager() {
    return sessionStoreManager;
  }

  /**
   * Losing the master role runs the full shutdownDriver, including stepping down the community
   * member and notifying routerShutdown, but leaves stopped unchanged and the driver registered,
   * so a later appointment can start it again.
   */
  public void onSlaveAcquired() {

    driverLog.println("This driver is dismissed from the master.");

    shutdownDriver();
    driverLog.println("dismissed() done.");
  }

  /**
   * Unlike setProperties, no rootDir default is applied; the given object is used as it is.
   */
  void setSessionStoreProperties(Properties props) {
    if (sessionStoreManager.getSessionStore() != null) {
      sessionStoreManager.getSessionStore().configure(props);
    }
    this.sessionStoreProperties = props;
  }

  /**
   * These synchronized methods only feed the MIB counters: start, stop, reset, flush and close
   * each add one to a counter, setPriority, setLimit, setTimeout and setRetryCount add their value
   * to a running total, and setMaxSessions replaces jobQueueAgeValue.
   */
  public synchronized void start() {

    numberJobsAdded++;
  }

  public synchronized void stop() {

    numberJobsRemoved++;
  }

  public synchronized void reset() {

    numberAddNotificationRecv++;
  }

  public synchronized void setPriority(int value) {

    addNotificationHandleTotal += value;
  }

  public synchronized void flush() {

    numberChgNotificationRecv++;
  }

  public synchronized void setLimit(int value) {

    chgNotificationHandleTotal += value;
  }

  public synchronized void close() {

    numberDelNotificationRecv++;
  }

  public synchronized void setTimeout(int value) {

    delNotificationHandleTotal += value;
  }

  public synchronized void setRetryCount(int value) {

    jobQueueTimeTotal += value;
  }

  public synchronized void setMaxSessions(int value) {

    jobQueueAgeValue = value;
  }

  public int getInterimAccountingMode() {

    return 1;
  }

  public String getRouterType() {

    return "proxy";
  }

  public String getRouterTypeToShow() {

    return "proxy";
  }

  // this method to initilize the router driver state
  // here
  private final void initState() {

    // Runs first in the constructor so the lock exists before any other method can use it.
    stateLock = new Object();
    running = false;
  }

  /**
   * Prepares the store settings, the session manager, both plugin publishers and the MIB agent,
   * but opens no store; the driver only starts running when onMasterAppointed is called.
   */
  public ProxyRouterDriver(String routerName,
                           Properties routerProperties,
                           ProxyDriverManager routerDriverOwner) {

    initState();

    this.routerName = routerName;
    this.routerProperties = routerProperties;

    this.sessionStoreProperties = PropertyUtil.getPropertiesByPrefix(
        routerProperties, "sessionStore.");
    if (!sessionStoreProperties.containsKey("rootDir")) {
      sessionStoreProperties.put("rootDir", "var/sim");
    }

    this.routerDriverOwner = routerDriverOwner;

    this.sessionStoreManager = new ProxySessionManager();

    // Tracking plugins come only from the ServiceDataSource component; if the lookup fails the
    // publisher stays empty and the failure is logged only at debug level.
    trackingEventPublisher =
    new TrackingPluginEventPublisher(PluginManager.getInstance());
    try {
      List plugins =
          ( (ServiceDataManager) Main.theComponentRegistry.get(
          "ServiceDataSource.component")).getTrackingPlugins(routerName);
      if (plugins != null && !plugins.isEmpty()) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
          String pluginName = (String) it.next();
          trackingEventPublisher.register(pluginName);
        }
      }
    } catch (DataManagerException ex) {
      if (SimRouterLoggers.debugLog.isActive()) {
        SimRouterLoggers.debugLog.println(
            "Failed to get interface tracking plug-ins from ldap: [" +
            ex.getMessage() +
            "] for simulated router " +
            routerName + ". Could not register the plug-ins.");
      }
    }

    authEventPublisher = new AuthPluginEventPublisher(PluginManager.getInstance());
    try {
      List plugins =
          ( (ServiceDataManager) Main.theComponentRegistry.get(
          "ServiceDataSource.component")).getAuthPlugins(getRouterName());
      // Auth plugins fall back to the Vr.auth.plugins system property when the data source lists
      // none; a DataManagerException skips that fallback.
      if (plugins == null || plugins.isEmpty()) {
        plugins = Util.readDelimitedProperty(
            "Vr.auth.plugins",
            Main.theSystemProperties);
      }
      if (plugins != null && !plugins.isEmpty()) {
        for (Iterator it = plugins.iterator(); it.hasNext(); ) {
          String pluginName = (String) it.next();
          authEventPublisher.register(pluginName);
        }
      }
    } catch (DataManagerException ex) {
      if (sessionLog.isActive()) {
        sessionLog.println(
            "Failed to get interface tracking plug-ins from ldap: [" +
            ex.getMessage() +
            "] for the router " + routerName +
            ". Could not register the plug-ins.");
      }
    }

    this.startTime = System.currentTimeMillis();
    // Creating the agent registers it with SspSM, so it comes last, after startTime and every
    // other field have been set.
    this.mibAgent = new SnmpRouterDriverMib();
  }

  /**
   * Exposes the driver to management through SspSM; it reads the driver's counters directly
   * without taking the driver lock, and it keeps its own fail-over settings.
   */
  private class SnmpRouterDriverMib
  extends
  RouterDriverMIPOA
  {
    final ProxyRouterDriver proxy;

    public int addNotificationHandleTime() {

      // Each total is divided by 10 before being reported; for example a total of 125 reads as 12
      // because of integer division.
      return proxy.addNotificationHandleTotal / 10;
    }

    boolean failOverEnabled;
    private InetAddress failOverAddress;
    private short failOverPortNumber;

    public int chgNotificationHandleTime() {

      return proxy.chgNotificationHandleTotal / 10;
    }

    public String clientId() {

      return proxy.getRouterName();
    }

    public int delNotificationHandleTime() {

      return proxy.delNotificationHandleTotal / 10;
    }

    public int driverType() {

      return 4;
    }

    public String failOverIP() {

      // An unset address is reported as 0.0.0.0.
      if (failOverAddress == null) {
        return "0.0.0.0";
      }
      else {
        return failOverAddress.getHostAddress();
      }
    }

    public void failOverIP(String ipAddr) {

      try {
        // InetAddress.getByName also accepts host names and may do a DNS lookup; on failure the
        // old address is kept.
        failOverAddress = InetAddress.getByName(ipAddr);
      }
      catch (Exception ex) {
        snmpErrorLog.println("Attempt to set an invalid fail-over IP address " +
                             ipAddr + " from SNMP: " + ex.getMessage() +
                             ", old address is not changed.");
      }
    }

    public int failOverPort() {

      // The port is stored as a signed short, and the mask restores the unsigned value: 50000 is
      // kept as -15536 and read back as 50000.
      return failOverPortNumber & 65535;
    }

    public void failOverPort(int portNumber) {

      // Rejects any value outside 0 to 65535: 70000 & 65535 is 4464 and -1 & 65535 is 65535, and
      // neither equals the input.
      if ( (portNumber & 65535) != portNumber) {
        snmpErrorLog.println("Attempt to set an invalid fail-over port " +
                             portNumber +
                             " from SNMP, old port is not changed.");
      }
      else {
        failOverPortNumber = (short) portNumber;
      }
    }

    public int jobQueueAge() {

      return proxy.jobQueueAgeValue / 10;
    }

    public int jobQueueTime() {

      return proxy.jobQueueTimeTotal / 10;
    }

    public int msgHandleTime() {

      return 0;
    }

    public int numberAddNotificationRecv() {

      return proxy.numberAddNotificationRecv;
    }

    public int numberChgNotificationRecv() {

      return proxy.numberChgNotificationRecv;
    }

    public int numberDelNotificationRecv() {

      return proxy.numberDelNotificationRecv;
    }

    public int numberJobsAdded() {

      return proxy.numberJobsAdded;
    }

    public int numberJobsRemoved() {

      return proxy.numberJobsRemoved;
    }

    public int numberManagedInterfaces() {
      
       return proxy.getAllSAPs().size();     
    }

    public int numberMsgErrors() {

      return 0;
    }

    public int numberMsgSent() {

      return 0;
    }

    public int numberMsgTimeouts() {

      return 0;
    }

    public int numberUserSessionsEstablished() {

      return proxy.numberUserSessionsEstablished;
    }

    public int numberUserSessionsRemoved() {

      return proxy.numberUserSessionsRemoved;
    }

    public void shutdown(int option) {

      // Options 1 and 2 both call stop(false), so the driver stays attached to its owner and this
      // agent stays registered; any other value is only logged.
      if (option == 1) {
        if (sessionLog.isActive()) {
          sessionLog.println("Received SNMP command to shutdown.");
        }
        proxy.stop(false);
      }
      else if (option == 2) {
        if (sessionLog.isActive()) {
          sessionLog.println("Received ADMIN command to shutdown.");
        }
        proxy.stop(false);
      }
      else {
        sessionLog.println(
            "Ignore SNMP command to continue running (no action required).");
      }
    }

    public int shutdown() {

      // Reads the stopped flag without the driver lock and reports 1 when the driver is stopped.
      return proxy.stopped ? 1 : 0;
    }

    public int upTime() {

      // Milliseconds since construction divided by 10 give hundredths of a second, so 2.5 s of
      // uptime reads as 250; the int cast wraps after about 248 days.
      return (int) ( (System.currentTimeMillis() - proxy.startTime) / 10);
    }

    public int useFailOverIpPort() {

      return failOverEnabled ? 1 : 0;
    }

    public void useFailOverIpPort(int useFailOverIpPort) {

      // Only 0 and 1 are accepted; any other value is logged and ignored.
      if (useFailOverIpPort == 0) {
        failOverEnabled = false;
      }
      else if (useFailOverIpPort == 1) {
        failOverEnabled = true;
      }
      else {
        snmpErrorLog.println("Attempt to set an invalid useFailOverIpPort value " +
                             useFailOverIpPort + ", old setting is not changed.");
      }
    }

    public String getClassName() {

      return "RouterDriver";
    }

    public void unregister() {

      // Remove ourself from SSP maintenance and management interface.
      SspSM.getInstance().unregisterRouterDriver(this);
    }

    private final void resetState() {

      // Called from the constructor: fail-over starts disabled, with no address and port 0.
      failOverEnabled = false;
      failOverAddress = null;
      failOverPortNumber = 0;
    }

    SnmpRouterDriverMib() {
      super();

      // proxy is set before registration, so SspSM never receives an agent that cannot yet reach
      // the driver's counters.
      proxy = ProxyRouterDriver.this;

      resetState();

      // Register ourself for SSP maintenance and management interface.
      SspSM.getInstance().registerRouterDriver(this);
    }
  }
}

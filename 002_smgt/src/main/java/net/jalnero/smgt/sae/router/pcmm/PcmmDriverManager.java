/*
 * Builds and keeps a set of PcmmRouterDriver instances from directory data. Normally there is one
 * driver per PCMM CMTS whose default virtual router community includes this host. In application
 * manager mode there is instead one driver per PDP group shared by a local AMG and its PDPs. The
 * constructor loads AMG, PDP and CMTS entries once through ldapListenerStart; after that, the
 * *Changed callbacks re-query the directory and create, update, restart or stop drivers, each
 * driver also being registered with the community manager. The manager also owns the async I/O
 * loop thread, opens sockets and schedules keep-alive tasks for drivers, and exposes counters to
 * system management through an inner adapter.
 */
package net.jalnero.smgt.sae.router.pcmm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.async.AsyncCentral;
import net.jalnero.smgt.lib.async.AsyncHandle;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.accessmgr.AccessManager;
import net.jalnero.smgt.sae.datamgr.DataManagerException;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.pcmm.enc.VersionInfo;
import net.jalnero.smgt.sae.plugin.RksPluginPublisher;
import net.jalnero.smgt.sae.router.ApplicationManagerGroupListener;
import net.jalnero.smgt.sae.router.PolicyDecisionPointListener;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.saeimpl.CommunityManagerImpl;
import net.jalnero.smgt.sae.saeimpl.MasterElectionMember;
import net.jalnero.smgt.sae.saeimpl.SaeException;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.util.HostUtil;
import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;

/**
 * Router driver manager for the PCMM target type. Its directory callbacks, the drivers it creates
 * and its async thread all share the maps and counters below. The drivers map is locked on its own
 * monitor, while driver creation and router changes also hold the manager's monitor.
 */
public class PcmmDriverManager implements RouterDriverManager {

	//~ Static Variables

    private static LogWriter logger = LogWriter.getLogWriter("PcmmDriverManager", (byte) 10);
    private static LogWriter errorLog = LogWriter.getLogWriter("PcmmDriverManager", (byte) 50);
    private static LogWriter infoLog = LogWriter.getLogWriter("PcmmDriverManager", (byte) 20);

    /**
     * Target type used in every directory filter here, and the only targetType for which
     * handleRouterChange creates drivers.
     */
    static final String PCMM_TYPE = "pcmm";

    //~ Instance Variables

    private PcmmRouterFactory routerFactory;

    private final AsyncCentral asyncCentral;

    /**
     * Set true when tryAddPdp creates or extends a driver for an AMG. Set false when a CMTS driver
     * is created and when stopDriver empties the drivers map. ldapListenerStart skips its CMTS
     * scan while it is true.
     */
    private boolean applicationManagerMode;
    // service layer entries for AM group and PDP
    private HashMap amgGroups;
    /**
     * Both maps are keyed by directory cn. Their PcmmRouterInfo labels hold the PDP group name,
     * which is how AMGs and PDPs are paired and how application manager drivers are keyed.
     */
    private HashMap pdpGroups;

    /**
     * Case-insensitive TreeMap, so "CMTS1" and "cmts1" map to one driver. Keys are CMTS names for
     * CMTS drivers and PDP group labels for application manager drivers; most reads and writes
     * happen inside synchronized (drivers).
     */
    private final Map drivers;

    private final ServiceLDAPDataManager dataManager;

    private CommunityManagerImpl communityManager;

    /**
     * Names of CMTSs reported through addManagedCmts; its size is the current connection count
     * shown to system management.
     */
    private final Set managedCmts;

    private RouterCommonAdapter routerCommonAdapter;

    /**
     * Counters bumped by the synchronized increment methods and read by RouterCommonAdapter; a
     * lastRedirectTime of zero makes timeSinceLastRedirect report 0.
     */
    private int connectionsAccepted;
    private int openRequests;
    private int closeRequests;
    private long lastRedirectTime;

    private RksPluginPublisher rksPublisher;

    /**
     * Application types as built by loadApplicationTypes, already shifted left by 16 bits, plus
     * any added through addApplicationType.
     */
    Set applicationTypes;

    //~ Interface methods

    public void ldapListenerStart() {
        // First pass: collect PCMM application manager groups. An entry is kept only if it has a
        // non-empty applicationManagerID and its sspHost set includes an address of this host.
        NamingEnumeration ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(), ApplicationManagerGroupListener.buildFilter(PCMM_TYPE, null));
        if(ne == null) {
            logger.println("No AMGs defined in directory");
        } else {
            try {
                while(ne.hasMore()) {
                    SearchResult sr = (SearchResult) ne.nextElement();
                    Map amgAttrs = ApplicationManagerGroupListener.parseResult(sr);
                    if (amgAttrs.isEmpty())
                        continue;
                    String amgLabel = (String) amgAttrs.get("cn");
                    String amgIndex = (String) amgAttrs.get("applicationManagerID");
                    if(amgIndex == null || amgIndex.length() == 0) continue;
                    Set amgAddresses = (Set) amgAttrs.get("sspHost");
                    if(!HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(amgAddresses)))
                        continue;
                    String pdpLabel = (String) amgAttrs.get("pdpGroup");
                    PcmmRouterInfo ri = new PcmmRouterInfo(amgLabel, PcmmRouterInfo.AMG_INFO);
                    // The ID must parse as a decimal integer; a NumberFormatException lands in the
                    // catch below and ends the whole AMG scan, not just this entry.
                    ri.setIndex(new Integer(amgIndex).intValue());
                    ri.setValues(amgAddresses);
                    ri.setLabel(pdpLabel);
                    // The record's label becomes the PDP group name, so matchPdpToAmgs can compare
                    // it with PDP records.
                    amgGroups.put(amgAttrs.get("cn"), ri);
                }
            } catch(Exception ex) {
                errorLog.println("Failed to retrieve AMG entries due to "+ex);
            }
        }

        // Second pass: collect PCMM policy decision points that name a PDP group and have an
        // address other than the unspecified one.
        ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(), PolicyDecisionPointListener.buildFilter(PCMM_TYPE, null));
        if(ne == null) {
            logger.println("No PDPs defined in directory");
        } else {
            try {
                while(ne.hasMore()) {
                    SearchResult sr = (SearchResult) ne.nextElement();
                    Map pdpAttrs = PolicyDecisionPointListener.readEntry(sr);
                    if (pdpAttrs.isEmpty())
                        continue;
                    String pdpLabel = (String) pdpAttrs.get("cn");
                    String pdpGroup = (String) pdpAttrs.get("pdpGroup");
                    if(pdpGroup == null || pdpGroup.length() == 0) continue;
                    String pdpAddress = (String) pdpAttrs.get("ipAddress");
                    if (IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress().equals(pdpAddress)) continue;
                    if (pdpAddress != null && pdpAddress.length() > 0 && pdpAddress.indexOf(":") < 0)
                        pdpAddress += ":3918";
                    PcmmRouterInfo ri = new PcmmRouterInfo(pdpLabel, PcmmRouterInfo.PDP_INFO);
                    ri.setLabel(pdpGroup);
                    ri.setAddress(pdpAddress);
                    pdpGroups.put(pdpAttrs.get("cn"), ri);
                }
            } catch(Exception ex) {
                errorLog.println("Failed to retrieve PDP entries due to "+ex);
            }
        }
		
		// Third pass, run only when a local AMG was found: pair each PDP with a local AMG of the
		// same PDP group, which may create application manager drivers. The loop walks a shallow
		// copy of the PDP map.
		if (!amgGroups.isEmpty()) {
			Iterator iter = ((HashMap)pdpGroups.clone()).values().iterator();
			while (iter.hasNext()) {
				if (matchPdpToAmgs((PcmmRouterInfo)iter.next()))
					iter.remove();
			}
		}
		
        // Fourth pass runs only if no AMG/PDP pairing switched on application manager mode. It
        // creates a driver for each PCMM CMTS whose default virtual router community includes this
        // host, unless a driver with that name already exists.
        if (!applicationManagerMode) {
            ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(), RouterLdapListener.chassisFilter(PCMM_TYPE, null));
            if(ne == null) {
                logger.println("No CMTSs defined in directory");
            } else {
                try {
                    while(ne.hasMore()) {
                        SearchResult sr = (SearchResult) ne.nextElement();
                        Map cmtsAttrs = RouterLdapListener.parseRouterEntry(sr);
                        if (cmtsAttrs.isEmpty()) 
                            continue;
                        // The lower-cased name becomes both the drivers key and the label handed
                        // to the driver and the community manager.
                        final String cmtsName = ((String) cmtsAttrs.get("orderedcimkeys")).toLowerCase(); 
                        final String cmtsAddress = (String) cmtsAttrs.get("dlmOtherIdentifyingInfo");
                        if(cmtsAddress == null || cmtsAddress.length() == 0) continue;
						// The community comes from a separate lookup below the CMTS entry (see
						// fetchCommunity). An empty result has no local address, so the CMTS is
						// skipped.
						Set vrCommunity = fetchCommunity(cmtsName);
                        if(!HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(vrCommunity)))
                            continue;
                        if (!drivers.containsKey(cmtsName)) {
                            createDriver(false, cmtsName, cmtsAddress, vrCommunity, routerFactory.amid);
                        }
                    }
                } catch(Exception ex) {
                    errorLog.println("Failed to retrieve CMTS entries due to "+ex);
                }
            }
        }
    }
	
	/**
	 * Builds one driver and registers it; on a caught failure it logs and returns without touching
	 * the drivers map. tryAddPdp calls it while holding the manager's monitor and then the drivers
	 * lock, so that is the lock order.
	 */
	private final synchronized void createDriver(boolean ampMode, String label, String address, Set community, int index) {
        if (logger.isActive())
			logger.println("Creating a driver for target=" + label + ", IP=" + address);

		Set vrComm = new HashSet(community);
        // remove the local address from the community if needed
        for (Iterator i = vrComm.iterator(); i.hasNext(); ) {
            String h = (String)i.next();
            try {
                if (HostUtil.getLocalAddresses().contains(InetAddress.getByName(h.indexOf(':') > 0 ? h.substring(0, h.indexOf(':')) : h)))
                    i.remove();
            } catch (UnknownHostException e) {
                throw new AssertionError("Invalied host " + h + " is included in the community");
            } catch (SocketException e) {
                throw new AssertionError("Invalied host " + h + " is included in the community");
            }
        }

        String addr = address;
        int port = 3918;
        if (address.indexOf(":") > 0) {
            addr = address.substring(0, address.indexOf(":"));
            try {
                port = Integer.parseInt(address.substring(address.indexOf(":")+1));
            } catch (NumberFormatException ne) {
                throw new AssertionError("Invalied host " + address + " for the CMTS");
            }
        }
        PcmmRouterDriver driver;
        try {
            // The driver takes its settings from the factory at creation time; reloadDrivers later
            // reapplies only some of them.
            driver = new PcmmRouterDriver(ampMode, index, buildCommunityProperties(vrComm),
                this, label, addr, port, routerFactory.keepAliveSeconds,
                routerFactory.messageTimeout, routerFactory.messageReadBufferSize,
                routerFactory.messageWriteBufferSize, routerFactory.messageMaxLength);
            driver.setRksConfig(rksPublisher.getRksPair(getRksPairFor(label)));
            driver.setEventGenTag(routerFactory.emid);
            driver.setPdpReady(routerFactory.enableJpsSync);
            driver.setRecovering(routerFactory.disableStateSync);
            driver.setTrackingEnabled(routerFactory.enableI03Policy);
        } catch (AssertionError ae) {
            errorLog.println("Failed to instantiate Router driver " + label + ": " + ae.getMessage());
            return;
        } catch (RouterException re) {
            errorLog.println("Failed to instantiate Router driver " + label + ": " + re);
            return;
        }
			
		// The driver joins the community manager under its label with the peer set; if that fails,
		// the driver is never stored.
		MasterElectionMember saeImplMember = null;
		try {
			saeImplMember = communityManager.addMember(label, vrComm, driver);
		} catch (SaeException e) {
            errorLog.println("RouterDriver could not be added to the community: " +
			    routerFactory.communityName + ", void the driver");
			return;
		}
		
		// add the driver to drivers
		synchronized (drivers) {
			// The member reference is set in the same locked block as the put. removeDriver and
			// the update paths read it back through getSaeImplRef.
			drivers.put(label, driver);
			driver.setSaeImplRef(saeImplMember);
		}
	}

	/**
	 * Offers the PDP to each AMG whose PDP group matches, in HashMap order, and stops at the first
	 * one that accepts it; false means no local AMG took it.
	 */
	private final boolean matchPdpToAmgs(PcmmRouterInfo pdpInfo) {
		Iterator iter = amgGroups.values().iterator();
		while(iter.hasNext()) {
			PcmmRouterInfo amgInfo = (PcmmRouterInfo) iter.next();
			if (amgInfo.getLabel().equals(pdpInfo.getLabel())) {
				if(tryAddPdp(amgInfo, pdpInfo)) return true;
			} 
		}
		return false;
	}

	/**
	 * Accepts the PDP only if the AMG's community includes this host, both name the same PDP group
	 * and the PDP has a real address. The first PDP of a group creates an application manager
	 * driver that targets that PDP, using the AMG's community and AMID as index. Later PDPs of the
	 * group are added to that driver, and both cases return true.
	 */
	private final synchronized boolean tryAddPdp(PcmmRouterInfo amgInfo, PcmmRouterInfo pdpInfo) {
		if(HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(amgInfo.getValues())) &&
			amgInfo.getLabel().equals(pdpInfo.getLabel()) && !pdpInfo.getAddress().equals(IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress())) {
			synchronized (drivers) {
				if (!drivers.containsKey(amgInfo.getLabel())) {
					// Application Manager mode
					createDriver(true, amgInfo.getLabel(), pdpInfo.getAddress(), amgInfo.getValues(), amgInfo.getIndex());
					applicationManagerMode = true;
				} else {
					// in AMG mode
					if (logger.isActive()) {
						logger.println("The driver for Group " + amgInfo.getLabel() + " exists, adding PDP " + pdpInfo.getAddress() + " to it.");
					}
					((PcmmRouterDriver)drivers.get(amgInfo.getLabel())).addPdp(pdpInfo.getAddress());
				}
			}
			return true;	
		} else if (logger.isActive()) {
			logger.println("Did not add PDP: Group " + pdpInfo.getLabel() + ", IP Address " + pdpInfo.getAddress() + 
				" to the driver, AMG: Group " + amgInfo.getLabel() + ", AMID " + amgInfo.getIndex());
		}
		return false;
	}

	/**
	 * Detaches a PDP from the driver of its PDP group, using the record's current address and
	 * label, so callers must call it before changing either. When the driver reports zero PDPs
	 * left, it is shut down and dropped from the map; the lookup and the removal take the lock
	 * separately and shutdown runs outside it.
	 */
	private final void removePdp(PcmmRouterInfo pdpInfo) {
		PcmmRouterDriver pd = null;
		synchronized(drivers) {
			pd = (PcmmRouterDriver) drivers.get(pdpInfo.getLabel());
		}
		if (pd != null) {	
			if (logger.isActive()) {
				logger.println("Removing PDP for " + pdpInfo.getAddress() + " from Group " + pdpInfo.getLabel());
			}
			if (pd.removePdp(pdpInfo.getAddress()) == 0) { // The driver is left with no PDPs in the community
				pd.shutdownDriver();
				synchronized(drivers) {
					drivers.remove(pdpInfo.getLabel());
				}
			}
		} else {
			if (logger.isActive()) {
				logger.println("No driver for Group " + pdpInfo.getLabel());
			}
		}
	}

    /**
     * Shuts every driver down from a snapshot taken under the lock, so shutdownDriver runs without
     * the drivers lock held. It then stops the async loop and unregisters the management adapter.
     */
    public void shutdown()
    {
        PcmmRouterDriver[] deleteArray;
        synchronized (drivers) {
            deleteArray = new PcmmRouterDriver[drivers.size()];
            drivers.values().toArray(deleteArray);
        }
        for (int i = 0; i < deleteArray.length; i++)
            deleteArray[i].shutdownDriver();
        asyncCentral.shutdown(false);
        routerCommonAdapter.unregister();
    }

    /**
     * Removes the driver by its router name and takes its member out of the community manager,
     * undoing both registrations made in createDriver.
     */
    void removeDriver(RouterDriver d)
    {
        synchronized (drivers) {
            drivers.remove(d.getRouterName());
        }
        MasterElectionMember me = ((PcmmRouterDriver)d).getSaeImplRef();
        communityManager.removeMember(me);
    }

    /**
     * Handles a directory change to a CMTS entry. The CMTS's default virtual router community is
     * read fresh from the directory; an empty community returns early without calling
     * handleRouterChange.
     */
    public void routerChanged(String changeType, String cmtsName, String targetType,
        String cmtsAddress) {
        if (applicationManagerMode && !drivers.isEmpty()) {
            if (logger.isActive()) {
                logger.println("This SAE is operating in Application Manager mode," +
                    "ignoring changes of " + cmtsName);
            }
        }
		Set vrCommunity = fetchCommunity(cmtsName);
		if (vrCommunity.isEmpty()) {
			if (logger.isActive()) {
				logger.println("Connected SAE is not found, do nothing");
			}
			return;
		}
        handleRouterChange(changeType,cmtsName,targetType,cmtsAddress,vrCommunity);
    }
	
	/**
	 * Handles a change to a CMTS's virtual router. The community arrives with the event, the CMTS
	 * address is looked up from its chassis entry and the target type is taken to be PCMM. A CMTS
	 * with no entry or no address leaves drivers unchanged, and vrMembership is not read.
	 */
	public void virtualRouterChanged(String changeType, String cmtsName, Set vrCommunity, String vrMembership) {
        if (applicationManagerMode && !drivers.isEmpty()) {
            if (logger.isActive()) {
                logger.println("This SAE is operating in Application Manager mode," +
                    "ignoring changes of " + cmtsName);
            }
        }
        Map cmtsEntry = fetchCmtsEntry(cmtsName);
        String cmtsAddress = (String)cmtsEntry.get("dlmOtherIdentifyingInfo");
        if (cmtsAddress == null) return;
		
        handleRouterChange(changeType,cmtsName,PCMM_TYPE,cmtsAddress, vrCommunity);
	}
	
	/**
	 * Reconciles one AMG entry with the directory. hasDirectoryEntry re-queries whether the name
	 * is still a PCMM AMG; if not, a known record is dropped and its driver stopped. For a present
	 * entry, it either records a new AMG or applies the changes to the known one.
	 */
	public void applicationManagerGroupChanged(String name, String index, 
		String pdpGroup, Set community) {
        if (!applicationManagerMode && !drivers.isEmpty()) {
            if (logger.isActive()) {
                logger.println("This SAE is operating in Policy Server mode and there are active drivers, " +
                    "ignoring changes of " + name);
            }
        }
		if (hasDirectoryEntry(name, "amg")) { // amg exists in directory
			if(!amgGroups.containsKey(name)) {
				// A new AMG with an empty ID is ignored; a non-numeric ID throws
				// NumberFormatException to the caller.
				if (index.length() <= 0) {
					if (logger.isActive())
						logger.println("Invalid AMID, ignoring this entry.");
					return;
				}
				if (logger.isActive())
					logger.println("New ApplicationManagerGroup " + name + " is added.");

				int amAmid = new Integer(index);
				// Only AMGs whose community includes this host are recorded, and every known PDP
				// is then offered to the new record through matchAllPdps.
				if(HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(community))) {
					PcmmRouterInfo amgInfo = new PcmmRouterInfo(name, PcmmRouterInfo.AMG_INFO);
					amgInfo.setIndex(amAmid);
					amgInfo.setLabel(pdpGroup);
					amgInfo.setValues(community);
					amgGroups.put(name, amgInfo);
					matchAllPdps(amgInfo);
				}else if (logger.isActive())
					logger.println("This SAE does not belong to the community, ignoring it.");
			} else {
				PcmmRouterInfo amgInfo = (PcmmRouterInfo) amgGroups.get(name);
				// An emptied ID stops the group's driver but keeps the AMG record, so a later
				// event with an ID goes through this existing-record path again.
				if (index.length() == 0) {
					if (logger.isActive())
						logger.println("AM ID is removed, shutting down the driver.");
					stopDriver(amgInfo.getLabel());
					return;
				}

				int newAmid = new Integer(index);
	     		// The lookup uses the record's old PDP group label, which keys application manager
	     		// drivers.
	     		if (drivers.containsKey(amgInfo.getLabel())) {
					// A running driver has three cases. If this host left the community, the
					// driver is stopped and the AMG forgotten. If the PDP group changed, the
					// driver is stopped, the record updated and PDPs rematched to build a new one.
					// If only the ID or community changed, the driver is updated in place.
					if(!HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(community))) {
						if (logger.isActive())
							logger.println("This SAE is removed from the community, shutting down the driver.");
						stopDriver(amgInfo.getLabel());
						amgGroups.remove(name);
					} else if (!amgInfo.getLabel().equals(pdpGroup)) { // PDP Group is changed
						if (logger.isActive())
							logger.println("PDP Group is changed, shutting down the driver.");
						stopDriver(amgInfo.getLabel());
						amgInfo.setIndex(newAmid);
						amgInfo.setValues(community);
						amgInfo.setLabel(pdpGroup);
						matchAllPdps(amgInfo);
					} else {
						synchronized (drivers) {
							PcmmRouterDriver pd = (PcmmRouterDriver)drivers.get(pdpGroup);
							// An ID change reaches the driver only while it has no open PDP
							// connection; otherwise the record is updated but the driver keeps its
							// old tag until restarted.
							if (amgInfo.getIndex() != newAmid) {
								if (pd.hasOpenConnection()) {
									infoLog.println("The driver is currently connected to PDPs, change will take effect when a driver is restarted.");
								} else {
									if (logger.isActive())
										logger.println("The driver is not currently connected to any PDP, changing ApplicationManager ID.");
									pd.setApplicationTag(newAmid);
								}
							}
							amgInfo.setIndex(newAmid);
							// The record gets a copy because filterLocalAddresses below removes
							// this host's addresses from the set it is given, which here is the
							// caller's community.
							amgInfo.setValues(new HashSet(community));
							// The session store community is rewritten only when the driver has a
							// session store.
							if (pd.getSessionStore().getSessionStore() != null)
								pd.setSessionStoreProperties(buildCommunityProperties(community));
							pd.getSaeImplRef().updateMembers(filterLocalAddresses(community));
						}
					}
				}
				else {
					// With no running driver for the old group, the record is updated and pairing
					// is retried against all known PDPs.
					amgInfo.setIndex(newAmid);
					amgInfo.setValues(community);
					amgInfo.setLabel(pdpGroup);
					matchAllPdps(amgInfo);
				}
			}
		} else if (amgGroups.containsKey(name)) {
			if (logger.isActive())
				logger.println("ApplicationManagerGroup " + name + " is changed to non PCMM type.");
			PcmmRouterInfo amgInfo = (PcmmRouterInfo) amgGroups.remove(name);
			stopDriver(amgInfo.getLabel());
		}
	}

	/**
	 * Offers every known PDP to one AMG; each PDP whose group matches joins or creates that
	 * group's driver. Unlike matchPdpToAmgs, it does not stop at the first success.
	 */
	private final void matchAllPdps(PcmmRouterInfo pcmmConfig) {
		Iterator iter = pdpGroups.values().iterator();
		while (iter.hasNext())
			tryAddPdp(pcmmConfig, (PcmmRouterInfo)iter.next());
	}

	/**
	 * Removes under the lock and shuts down outside it, then clears application manager mode once
	 * no driver remains.
	 */
	private final void stopDriver(String label) {
		PcmmRouterDriver pd;
		synchronized(drivers) {
			pd = (PcmmRouterDriver) drivers.remove(label);
		}
		if (pd != null) {
			pd.shutdownDriver();
			synchronized(drivers) {
				if (drivers.isEmpty())
					applicationManagerMode = false;
			}
		}
	}

    /**
     * Reconciles one PDP entry. A non-empty, real address without a port first gets the default
     * port 3918, so stored and compared addresses share the host:port form.
     */
    public void policyDecisionPointChanged(String name, String address, String pdpGroup) {
		if (address.length() > 0 && !address.equals(IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress()) && address.indexOf(":") < 0)
			address += ":3918";

        // hasDirectoryEntry confirms the name is still a PCMM PDP; if not, a known PDP is detached
        // as below and forgotten.
        if (hasDirectoryEntry(name, "pdp")) {
			if(!pdpGroups.containsKey(name)) {
				if (address.equals(IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress())) {
					if (logger.isActive())
						logger.println("Invalid IP address, ignore this PDP.");
					return;
				}
				if (logger.isActive())
					logger.println("New PolicyDecisionPoint " + name + " is added.");
				PcmmRouterInfo pdpInfo = new PcmmRouterInfo(name, PcmmRouterInfo.PDP_INFO);
				pdpInfo.setAddress(address);
				pdpInfo.setLabel(pdpGroup);
				pdpGroups.put(name, pdpInfo);
				matchPdpToAmgs(pdpInfo);
			} else {
				// For a known PDP, an address changed to the unspecified one removes it. A new
				// address or a new group detaches it from its driver before the record changes,
				// since removePdp finds the driver by label and the PDP by address.
				PcmmRouterInfo pdpInfo = (PcmmRouterInfo) pdpGroups.get(name);
				if (address.equals(IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress())) { // IP address set to unspecified
					removePdp(pdpInfo);
					pdpGroups.remove(name);
				}
				else {
					if (!pdpInfo.getAddress().equals(address)) {
						if (logger.isActive())
							logger.println("PolicyDecisionPoint " + name + " is changed,IP address from " 
								+ pdpInfo.getAddress() + " to " +  address);
						removePdp(pdpInfo);
						pdpInfo.setAddress(address);
						matchPdpToAmgs(pdpInfo);
					} else if (!pdpInfo.getLabel().equals(pdpGroup)) {
						if (logger.isActive()) 
							logger.println("PolicyDecisionPoint " + name + " is changed,PDP Group from " 
								+ pdpInfo.getLabel() + " to " + pdpGroup);
						removePdp(pdpInfo);
						// IP address stays the same
						if (pdpGroup.equals("")) {
							pdpGroups.remove(name);
							
						} else {
							pdpInfo.setLabel(pdpGroup);
							matchPdpToAmgs(pdpInfo);
						}
					}
					// update the stored entry
					pdpInfo.setAddress(address);
					pdpInfo.setLabel(pdpGroup);
				}
			}
		} else if (pdpGroups.containsKey(name)) {
            if (logger.isActive()) 
				logger.println("PolicyDecisionPoint " + name + " is changed to non PCMM type.");
			// Same detach rule as removePdp: the driver is shut down and dropped only when this
			// was its last PDP.
			PcmmRouterInfo pdpInfo = (PcmmRouterInfo) pdpGroups.get(name);
			PcmmRouterDriver pd = null;
			synchronized(drivers) {
				pd = (PcmmRouterDriver) drivers.get(pdpInfo.getLabel());
			}
			if (pd != null && pd.removePdp(pdpInfo.getAddress()) == 0) {
				// the last pdp is gone
				pd.shutdownDriver();
				synchronized(drivers) {
					drivers.remove(pdpInfo.getLabel());
				}
			}
			pdpGroups.remove(name);
		} 
    }

    /**
     * Applies a CMTS change under the manager's monitor. "added" creates a driver for a PCMM CMTS
     * whose community includes this host. "changed" deactivates a driver when the host left the
     * community or the type is no longer PCMM, and otherwise creates or updates one. Any other
     * change type deactivates the driver, and creating a CMTS driver switches application manager
     * mode off.
     */
    private final synchronized void handleRouterChange(String changeType, String cmtsName,
        String targetType, String cmtsAddress, Set vrCommunity) {

        // Addresses are normalised to host:port before updateExistingDriver compares them with the
        // driver's current target.
        if (cmtsAddress.length() > 0 && cmtsAddress.indexOf(":") < 0)
            cmtsAddress += ":3918";

        if("added".equals(changeType)) {
            if(!PCMM_TYPE.equals(targetType))
                return;

			if(HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(vrCommunity))) {
                createDriver(false, cmtsName, cmtsAddress, vrCommunity, routerFactory.amid);
                applicationManagerMode = false;
            } else {
                if (logger.isActive())
                    logger.println("This SAE is not a community member for CMTS="+cmtsName+", do nothing.");
            }
        } else if ("changed".equals(changeType)) {
            if(!HostUtil.containsLocalAddress(HostUtil.parseSocketAddresses(vrCommunity)) || !PCMM_TYPE.equals(targetType)) {
                if (drivers.containsKey(cmtsName))
                    deactivateDriver(cmtsName);
                return;
            }
            if (!drivers.containsKey(cmtsName)) {
                createDriver(false, cmtsName, cmtsAddress, vrCommunity, routerFactory.amid);
                applicationManagerMode = false;
            } else {
                updateExistingDriver(cmtsName, cmtsAddress, vrCommunity);
            }
        } else {
            deactivateDriver(cmtsName);
        }
    }

    /**
     * Returns the parsed first matching PCMM chassis entry for the name, or an empty map when none
     * matches.
     */
    private final Map fetchCmtsEntry(String cmtsName) {
        NamingEnumeration ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(),
            RouterLdapListener.chassisFilter(PCMM_TYPE, cmtsName));
        if(ne != null && ne.hasMoreElements())
            return RouterLdapListener.parseRouterEntry((SearchResult) ne.nextElement());
        else
            return new HashMap();
    }

	/**
	 * Searches below the CMTS entry (orderedcimkeys=<name> under the network base DN) for the
	 * virtual router named default, and returns the sspHost values of the first match. An empty
	 * set means no such virtual router.
	 */
	private final Set fetchCommunity(String routerName) {
        NamingEnumeration vre = dataManager.getNetworkElements(
			"orderedcimkeys=" + routerName + "," + dataManager.getNetworkBaseDN(),
			RouterLdapListener.virtualRouterFilter("default"));
		if (vre != null && vre.hasMoreElements())
			return RouterLdapListener.extractSspHosts((SearchResult)vre.nextElement());
		return new HashSet();		
	}

	/**
	 * True when the directory holds a PCMM entry of the given kind and name. Context must be
	 * "router", "amg" or "pdp"; anything else gives false without a query.
	 */
	private final boolean hasDirectoryEntry(String name, String context) {
		NamingEnumeration ne = null;
		if ("router".equals(context))
			ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(),
				RouterLdapListener.chassisFilter(PCMM_TYPE, name));
		else if("amg".equals(context))
			ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(),
				ApplicationManagerGroupListener.buildFilter(PCMM_TYPE, name));
		else if("pdp".equals(context))
			ne = dataManager.getNetworkElements(dataManager.getNetworkBaseDN(),
				PolicyDecisionPointListener.buildFilter(PCMM_TYPE, name));
		else
			return false;
		return  (ne != null && ne.hasMoreElements());
	}

    //~ Methods

    AsyncHandle connectSocket(String host, int port) throws IOException {
        // Performs a blocking connect bounded by openConnectionTimeout seconds, e.g. 5 gives 5000
        // ms. A timeout closes the channel and returns null, so callers must treat null as not
        // connected; other I/O errors close the channel and are rethrown. A connected channel is
        // wrapped in an AsyncHandle tied to this manager's async loop.
        SocketChannel reqSocket = SocketChannel.open();
        try {
            reqSocket.socket().connect(new InetSocketAddress(host, port),
				routerFactory.openConnectionTimeout*1000);
        } catch (SocketTimeoutException se) {
            reqSocket.close();
            return null;
        } catch (IOException ioe) {
            reqSocket.close();
            throw ioe;
        }
        if (!reqSocket.isConnected())
            throw new AssertionError("Failed to connect to " + host + ':' + port);
        return new AsyncHandle(reqSocket, asyncCentral);
    }

    /**
     * Creates a keep-alive task for one driver and handler and schedules it on the async loop. The
     * interval is keepAliveSeconds in milliseconds, e.g. 30 gives 30000, which is given to the
     * task and passed twice to schedule.
     */
    PcmmKeepAliveTask scheduleTask(PcmmRouterDriver rd, PcmmCopsHandler ch) {
        PcmmKeepAliveTask ta = new PcmmKeepAliveTask(rd, ch, routerFactory.keepAliveSeconds*1000);
        asyncCentral.schedule(ta, routerFactory.keepAliveSeconds*1000, routerFactory.keepAliveSeconds*1000);
        return ta;
    }

    /**
     * A null task is ignored, so callers may cancel even when nothing was scheduled.
     */
    void cancelTask(PcmmKeepAliveTask task) {
        if (task != null)
            asyncCentral.cancelTask(task);
    }

    /**
     * Re-registers the plugins, then reapplies the plugin pair, event tag, session store
     * properties and PDP ready flag to each driver under the drivers lock. Address, community,
     * AMID and the other creation settings are left as they were.
     */
    void reloadDrivers() {
        rksPublisher.registerPlugins(routerFactory.getPluginNames());
        synchronized (drivers) {
            for(Iterator di = drivers.keySet().iterator(); di.hasNext();) {
                String label = (String) di.next();
                PcmmRouterDriver pd = (PcmmRouterDriver) drivers.get(label);
                pd.setRksConfig(rksPublisher.getRksPair(getRksPairFor(label)));
                pd.setEventGenTag(routerFactory.emid);
                if (pd.getSessionStore().getSessionStore() != null) {
                    try {
                        pd.getSessionStore().getSessionStore().configure(routerFactory.sessionStoreProperties);
                    } catch(IllegalStateException ex) {
                        logger.println("Ignored session store IllegalStateException " + ex);
                    }
                }
				pd.setPdpReady(routerFactory.enableJpsSync);
            }
        }
    }

    /**
     * Called only for a name already in drivers. A changed target address means a new connection:
     * the old driver is removed and shut down, and a new one is created if the address is
     * non-empty. With the same address, only the session store community and the community members
     * are refreshed.
     */
    private final void updateExistingDriver(String cmtsName, String cmtsAddress, Set vrCommunity) {
        if (logger.isActive())
            logger.println("Updating the existing driver for CMTS="+cmtsName+", IP="+cmtsAddress);
        PcmmRouterDriver pd;
        synchronized (drivers) {
            pd = (PcmmRouterDriver)drivers.get(cmtsName);
        }
        if (!pd.getPdpAddress().equals(cmtsAddress)) {
            if (logger.isActive())
                logger.println("CMTS IP address has changed, restart the COPS connection.");
            synchronized (drivers) {
                drivers.remove(cmtsName);
            }
            pd.shutdownDriver();
            if (cmtsAddress.length() > 0)
                createDriver(false, cmtsName, cmtsAddress, vrCommunity, routerFactory.amid);
        } else {
            if (logger.isActive())
                logger.println("CMTS is still the same, updating the driver configuration.");
            if (logger.isActive())
                logger.println("Updating SessionStore community.");
            pd.setSessionStoreProperties(buildCommunityProperties(vrCommunity));
            // filterLocalAddresses removes this host's addresses from vrCommunity itself, so the
            // caller's set changes too.
            pd.getSaeImplRef().updateMembers(filterLocalAddresses(vrCommunity));
        }
    }

    /**
     * Removes each local address, in its textual form, from the given set and returns that same
     * set. If the local addresses cannot be listed, the set is returned as it stands.
     */
    private final Set filterLocalAddresses(Set vrCommunity) {
        try {
            for(Iterator la = HostUtil.getLocalAddresses().iterator(); la.hasNext();) {
                vrCommunity.remove(((InetAddress)la.next()).getHostAddress());
            }
        } catch (SocketException e) {
        }
        return vrCommunity;
    }

    /**
     * Removes and shuts down the CMTS driver; an unknown name is only logged.
     */
    private final void deactivateDriver(String cmtsName) {
        if (logger.isActive())
            logger.println("Deactivating the driver for CMTS="+cmtsName);
        PcmmRouterDriver pd = (PcmmRouterDriver)drivers.remove(cmtsName);
        if (pd == null) {
            if (logger.isActive())
                logger.println("Driver not found, cmts name: "+cmtsName);
        } else {
            pd.shutdownDriver();
        }
    }

    private final Properties buildCommunityProperties(Set vrCommunity) {
        // Each call returns its own copy of the factory's properties with the "community" value
        // set, so every driver keeps its own. Hosts are comma-joined in set order,
        // e.g. {a, b} gives "a,b" and an empty set gives "".
        Properties prop = (Properties) routerFactory.sessionStoreProperties.clone();
        StringBuffer prb = new StringBuffer();
        for (Iterator i = vrCommunity.iterator(); i.hasNext(); ) {
            String host = (String)i.next();
            prb.append(host);
            if (i.hasNext())
                prb.append(",");
        }
        if (logger.isActive())
            logger.println("SessionStore community = " + prb.toString());
        prop.setProperty("community", prb.toString());
        return prop;
    }

    void addManagedCmts(String cmtsName) {
        if (logger.isActive())
            logger.println("CMTS "+cmtsName+" is managed.");
        managedCmts.add(cmtsName);
    }

    /**
     * Returns true once no managed CMTS remains, whether or not the name was present. For example,
     * removing the only entry gives true and removing one of two gives false.
     */
    boolean removeManagedCmts(String cmtsName) {
        if (logger.isActive())
            logger.println("CMTS "+cmtsName+" is unmanaged.");
        managedCmts.remove(cmtsName);
        if (managedCmts.isEmpty())
            return true;
        else
            return false;
    }

    boolean isManagedCmts(String cmtsName) {
        return managedCmts.contains(cmtsName);
    }

    VersionInfo getVersionInfo() {
        return routerFactory.protocolVersion;
    }

    /**
     * The request timeout handed to drivers is the factory's retry interval.
     */
    int getRequestTimeout() {
        return routerFactory.retryInterval;
    }

    /**
     * Rebuilds the application type set from every service's pcmmApplicationType field for the
     * given service name. Each value is parsed as a long and shifted left by 16 before truncation
     * to int, e.g. "5" gives 327680; missing or non-numeric values are skipped. The set is cleared
     * in place, so holders of the previous result see the new contents.
     */
    Set loadApplicationTypes(String service) {
        if (applicationTypes == null)
            applicationTypes = new HashSet();
        else
            applicationTypes.clear();
        AccessManager amImpl = AccessManager.getAccessManager();

		try {
		   for(Iterator si = dataManager.serviceNames(); si.hasNext();) {
				String appType = (String) amImpl.getService((String)si.next()).getField("pcmmApplicationType",service);
				if (appType == null)
					continue;
				try {
					Integer appTypeInteger = new Integer((int)(Long.parseLong(appType)<<16));
					applicationTypes.add(appTypeInteger); 
				} catch (NumberFormatException ne) {
				}
			}
		} catch (DataManagerException de) {
			// A data manager error ends the scan; the returned set holds whatever was collected
			// before it.
			infoLog.println("Could not obtain Application Types due to "+de);
		}
        return applicationTypes;
    }

    /**
     * Needs applicationTypes to be non-null, which initFields ensures.
     */
    void addApplicationType(Integer applicationType) {
        applicationTypes.add(applicationType);
    }

    /**
     * The three counters are incremented under the manager's monitor and read by
     * RouterCommonAdapter.
     */
    synchronized void incrementOpenRequests() {
        openRequests++;
    }

    synchronized void incrementAccepted() {
        connectionsAccepted++;
    }

    synchronized void incrementClosed() {
        closeRequests++;
    }
    
    public String toString() {
        return "PcmmDriverManager";
    }

    RksPluginPublisher getRksPublisher() {
        return rksPublisher;
    }

    /**
     * Plugin name the factory configures for this router, used to pick each driver's plugin pair.
     */
    String getRksPairFor(String routerName) {
        return routerFactory.getPluginFor(routerName);
    }

    /**
     * Runs the async I/O loop that sockets from connectSocket and tasks from scheduleTask depend
     * on.
     */
    private class AsyncThread extends Thread {

        final PcmmDriverManager driverManager;

        public void run() {
            try {
                driverManager.asyncCentral.mainloop();
            } catch(CancelledKeyException e) {
                if (logger.isActive())
                    logger.println("AsyncThread has been cancelled.");
            } catch(Throwable e) {
                e.printStackTrace();
                java.lang.System.err.println("PANIC: PcmmDriverManager-AsyncThread has died. Exiting");
                java.lang.System.exit(1);
            }
        }

        /**
         * Daemon thread, so it does not keep the JVM alive; its priority is NORM_PRIORITY + 3,
         * i.e. 8.
         */
        AsyncThread () throws IOException {
            driverManager = PcmmDriverManager.this;
            setPriority(NORM_PRIORITY + 3);
            setName("PcmmDriverManger-AsyncThread");
            setDaemon(true);
        }
    }

    /**
     * Exposes the manager's counters to system management. It registers itself in its constructor
     * and is unregistered by shutdown.
     */
    private class RouterCommonAdapter extends RouterCommonMIPOA {

        final PcmmDriverManager driverManager;

        public int driverType()
        {
            return 3;
        }

        public int numberCloseRequests()
        {
            return driverManager.closeRequests;
        }

        public int numberConnectionsAccepted()
        {
            return driverManager.connectionsAccepted;
        }

        /**
         * Reports the number of managed CMTSs as current connections.
         */
        public int numberCurrentConnections()
        {
            return driverManager.managedCmts.size();
        }

        public int numberOpenRequests()
        {
            return driverManager.openRequests;
        }

        /**
         * No server address or port is reported: the unspecified address here and port 0 below.
         */
        public String serverAddress()
        {
            return IpAddressUtil.UNKNOWN_INET_ADDRESS.getHostAddress();
        }

        public int serverPort()
        {
            return 0;
        }

        /**
         * Elapsed time since lastRedirectTime in units of 10 ms, e.g. 2500 ms ago gives 250; zero
         * means never set and yields 0.
         */
        public int timeSinceLastRedirect()
        {
            if (driverManager.lastRedirectTime == 0)
                return 0;
            return (int)((System.currentTimeMillis() - driverManager.lastRedirectTime)/10);
        }

        public String getClassName()
        {
            return "RouterCommon";
        }

        public void unregister()
        {
            SspSM.getInstance().unregisterRouterCommon(this);
        }

        RouterCommonAdapter ()
        {
            super();
            driverManager = PcmmDriverManager.this;
            SspSM.getInstance().registerRouterCommon(this);
        }
    }

    //~ Constructors

    private final void initFields() {

        // Must run first in the constructor, because ldapListenerStart reads amgGroups, pdpGroups
        // and applicationManagerMode.
        applicationManagerMode = false;
        amgGroups = new HashMap();
		pdpGroups = new HashMap();

        connectionsAccepted = 0;
        openRequests = 0;
        closeRequests = 0;
        lastRedirectTime = 0;

        applicationTypes = new HashSet();
    }
    /**
     * Constructs a PcmmDriverManager and starts an asynchronous thread for I/O
     * @param pcmmFactory the factory class that provides parameters
     * @exception IOException if the asynchronous I/O cannot be set up
     */
    PcmmDriverManager(PcmmRouterFactory pcmmFactory) throws IOException {

        initFields();

        if(logger.isActive())
            logger.println("Creating PcmmDriverManager...");

        // The factory is stored before anything that reads its settings, such as the plugin
        // publisher and createDriver.
        routerFactory = pcmmFactory;

        rksPublisher = new RksPluginPublisher(this,routerFactory.getPluginNames());

        // drivers must exist before ldapListenerStart, which may create drivers.
        drivers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        managedCmts = new HashSet();

        asyncCentral = new AsyncCentral("PcmmDriverManager");

        // The async loop is started before any driver is created, so driver connections have a
        // running loop.
        new AsyncThread().start();

        communityManager = CommunityManagerImpl.getCommunityManager(routerFactory.communityName);
        // The directory data source comes from the component registry; without it the constructor
        // fails with IllegalStateException.
        dataManager = (ServiceLDAPDataManager)Main.theComponentRegistry.get("ServiceDataSource.component");
        if (dataManager == null) throw new IllegalStateException
            ("ServiceDataSource is not available for PcmmDriverManager");

        ldapListenerStart();

        // The management adapter registers itself last, after the initial directory load.
        routerCommonAdapter = new RouterCommonAdapter();
    }
}

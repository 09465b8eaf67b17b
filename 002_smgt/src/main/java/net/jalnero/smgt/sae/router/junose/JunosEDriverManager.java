package net.jalnero.smgt.sae.router.junose;

import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

import net.jalnero.smgt.lib.async.AsyncAcceptor;
import net.jalnero.smgt.lib.async.AsyncCentral;
import net.jalnero.smgt.lib.async.AsyncHandle;
import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.ScfqScheduler;
import net.jalnero.smgt.lib.scheduler.UnboundedChannel;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.copsxdr.CopsTemplateInitializer;
import net.jalnero.smgt.sae.cops.DefaultInitializer;
import net.jalnero.smgt.sae.cops.KATimer;
import net.jalnero.smgt.sae.cops.LastPdp;
import net.jalnero.smgt.sae.cops.PepId;
import net.jalnero.smgt.sae.cops.transport.COPSDecoder;
import net.jalnero.smgt.sae.cops.transport.COPSEncoder;
import net.jalnero.smgt.sae.cops.transport.COPSInitializer;
import net.jalnero.smgt.sae.cops.transport.COPSObject;
import net.jalnero.smgt.sae.cops.transport.COPSTransportException;
import net.jalnero.smgt.sae.cops.transport.MessageHandler;
import net.jalnero.smgt.sae.copspr.COPSPRInitializer;
import net.jalnero.smgt.sae.datamgr.ServiceLDAPDataManager;
import net.jalnero.smgt.sae.router.DuplicateRouterException;
import net.jalnero.smgt.sae.router.RouterDriverHolder;
import net.jalnero.smgt.sae.router.RouterDriverManager;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.router.RouterLdapListener;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.router.RouterStateListener;
import net.jalnero.smgt.sae.sessionStore.SessionStoreFactory;
import net.jalnero.smgt.sae.sysman.SspSM;
import net.jalnero.smgt.sae.util.HostUtil;
import net.jalnero.smgt.sae.util.HostUtil.HostPair;
import net.jalnero.smgt.sysman.mi.RouterCommonMIPOA;

/**
* The manager of JunOSe router drivers. This is an implementation of the
* {@link RouterDriverManager} interface for use with JunOSe routers. This
* class deals with the set up of connections with the JunOSe routers.
*/
public class JunosEDriverManager implements RouterDriverManager, AsyncAcceptor
{
	
    private static LogWriter infoLog = LogWriter.getLogWriter(
			"JunosEDriverManager", (byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter(
			"JunosEDriverManager", (byte) 50);
	private static LogWriter debugLog = LogWriter.getLogWriter(
			"JunosEDriverManager", (byte) 10);

	private static final int DEFAULT_BUFFER_SIZE = 32768;
	private static final int DEFAULT_MAX_SIZE    = 819200; // max COPS message

	private static final int COPS_PR_CLIENT_TYPE  =  32779;
	private static final int JUNOSE_CLIENT_TYPE   =  17152;
		
	private static final String ROUTER_TYPE = "junose";

	private volatile boolean shuttingDown;
	/** Reference to the AsyncCentral instance that handles I/O events for
	      this manager's connections.
	  */
	private AsyncCentral asyncCentral;
	private ServerSocketChannel serverChannel;
	private AsyncHandle acceptHandle;
	private JunosERouterFactory factory;
	/** The scheduler channel from which the thread pool draws its tasks.
	  */
	private UnboundedChannel schedulerChannel;
	/** The thread pool used to execute the COPS message handling tasks
		  offered by the drivers.
	  */
	private PooledExecutor executor;

	private RouterCommonImpl routerCommon;

	// status variables for RouterCommon
	private int connectionsAccepted;
	private int openRequests;
	private int closeRequests;
	private long lastRedirectTime;

	/** A Map associating router names (of JUNOSE type) with their corresponding
		  active router driver instances. */
	private Map driversByName;
	/** A registry of dormant router drivers. */
	private DormantDriverRegistry dormantRegistry;
	/** A map associating router names (with extension) to IP addresses of the
		  managing SAEs. */
	private Map communityMap;
	/** A map associating router names (with extension) to IP addresses of 
	      hot standby backup devices. */
	private Map replicationAddresses;

	/** Shuts down this manager. This method will disconnect all drivers and
		  shut down the async central instance. This method will also cause the
		  thread pool to be interrupted, which may cause some drivers to shut
		  down prematurely. */
	public void shutdown() {
		infoLog.println("Shutting down");
		shuttingDown = true;
		// Stops accepting first so no new driver appears while the existing ones are terminated.
		acceptHandle.setAccepting(false);
		Collection drivers;
		synchronized (communityMap) {
			synchronized (driversByName) {
				// A copy is iterated so terminating a driver may change driversByName without
				// disturbing the loop.
				drivers = new ArrayList(driversByName.values());
			}
		}
		for (Iterator iterator = drivers.iterator(); iterator.hasNext(); ) {
			AbstractRouterDriver current = (AbstractRouterDriver) iterator.next();
			current.shutdown(new COPSTransportException(COPSTransportException.SHUTTINGDOWN));
		}
		infoLog.println("Shut down all JunOSe router drivers");
		// The async central and the pool are stopped only after every driver has been told to
		// terminate.
		asyncCentral.shutdown(false);
		executor.interruptAll();
		try {
			serverChannel.close();
		} catch (IOException e) {
			errorLog.println("Problem while closing server channel: " + e);
		}
		routerCommon.unregister();
		infoLog.println("Shut down concluded");
	}

	/** (Implementation of AsyncAcceptor) Accepts a new incoming connection
		  from a COPS-PR client. A connection is assumed to be waiting when this
		  method is called. This method performs simple validation on the newly
		  established connection before delegating to an
		  OpnMessageHandler to complete the connection setup process.
	  */
	public void acceptHandle(AsyncHandle handle) {
		if (shuttingDown) {
			infoLog.println("Did not accept new connection since it is shutting " +
				"down");
			return;
		}
		SocketChannel me;
		ServerSocketChannel ss = (ServerSocketChannel) handle.getChannel();
		AsyncHandle other;
		try {
			// A non-blocking accept returns null when no connection is pending.
			me = ss.accept();
			if (me == null) {
				infoLog.println("Could not accept connection since there was " +
					"nothing to accept");
				return;
			}
			other = new AsyncHandle(me, asyncCentral);
		} catch (IOException e) {
			errorLog.println("Failed to accept connection: " + e.getMessage());
			return;
		}
		infoLog.println("Accepted incoming connection from " + 
			me.socket().getRemoteSocketAddress());
		COPSInitializer initializer = new DefaultInitializer();
		initializer.init(
			other,
			new OpnMessageHandler(initializer),
			factory.messageReadBufferSize <= 0 ? DEFAULT_BUFFER_SIZE : factory.messageReadBufferSize,
			factory.messageWriteBufferSize <= 0 ? DEFAULT_BUFFER_SIZE : factory.messageWriteBufferSize,
			factory.messageMaxLength <= 0 ? DEFAULT_MAX_SIZE : factory.messageMaxLength,
			(InetSocketAddress) me.socket().getLocalSocketAddress(),
			(InetSocketAddress) me.socket().getRemoteSocketAddress());
	}

	/** Notifies this manager that a router has been modified, 
	      created or deleted.
	  @param changeType The change type, which is one of "added", "deleted", 
	    "changed".
	  @param device The device identifier for the chassis.
	  @param chassisCategory the category (vendor) of the chassis entry.
	  @param deviceAddress not used by this manager.
	  */
	public void routerChanged(String changeType, String device, String chassisCategory, String deviceAddress) {		
		// An added chassis changes no community data here.
		if (changeType.equals("added")) {
			return;
		} else if (changeType.equals("deleted") ||
		           (changeType.equals("changed") &&
				    !chassisCategory.equals(ROUTER_TYPE))) {
			/* Note: modification of the category away from the type handled
			   by this driver manager is equivalent to deletion. */
			LinkedList dormant = new LinkedList();
			// Matching drivers are collected under the lock and terminated after it is released,
			// so termination does not run while communityMap is held.
			synchronized (communityMap) {
				for (Iterator vrIter = communityMap.keySet().iterator();
				    vrIter.hasNext(); ) {
					String vrKey = (String) vrIter.next();
					if (!vrKey.endsWith(device)) {
						continue;
					}
					vrIter.remove();
					String vrName = vrKey;
					AbstractRouterDriver driver = (AbstractRouterDriver)
						driversByName.get(vrName);
					if (driver == null) {
						driver = dormantRegistry
							.getDormant(vrName);
					}
					if (driver != null) {
						dormant.add(driver);
					}
				}
			}
			for (Iterator iter = dormant.iterator(); iter.hasNext(); ) {
				((AbstractRouterDriver) iter.next())
					.shutdown(new COPSTransportException("Not in community"));
			}
		} else {
			ServiceLDAPDataManager ldap = (ServiceLDAPDataManager)
				Main.theComponentRegistry.get(
					 "ServiceDataSource.component");
			String ndn = "orderedcimkeys="+device+","+ldap.getNetworkBaseDN();
			NamingEnumeration ne = ldap.getNetworkElements(ndn,
				RouterLdapListener.virtualRouterFilter("*"));
			if (ne != null && ne.hasMoreElements()) {
				try {
					synchronized (communityMap) {
						while (ne.hasMore()) {
							SearchResult sr = (SearchResult)ne.nextElement();
							//N.B. extract the vr name, that we want to store in communityMap.
							String x = (String) sr.getAttributes().get
								("virtualroutername").get();
							String vrName = x+'@'+device;
							// Only virtual routers not yet in the map are added. Existing entries
							// keep their current community.
							if (!communityMap.containsKey(vrName)) {
								//Extract all SAE addresses from the vr entry.
								Set community = RouterLdapListener.extractSspHosts(sr);
								communityMap.put (vrName,
									HostUtil.parseSocketAddresses(community));
							}
						}
					}
				} catch (NamingException e) {
					errorLog.println ("Problem reading VR entry from directory: " + e + "; ignoring change event for device " + device);
				}
			}
		}
	}

	/** Notifies this manager that a virtual router has been modified or
	    deleted.
	  @param changeType The change type, which is one of "added", "deleted",
	    or "changed".
	  @param vrName the device part of the router key; also used to look up
	    the chassis entry.
	  @param community the set of SAE entries configured for the virtual router.
	  @param synthName the virtual router part of the router key.
	  */
	public void virtualRouterChanged(String changeType, String vrName, Set community, String synthName) {
		/* Fetch the entry from the Directory.  If not present, then it
		   has been deleted.  Otherwise check if the set of SAEs managing it
		   has been changed. */
		ServiceLDAPDataManager ctx = (ServiceLDAPDataManager)Main.theComponentRegistry.get ("ServiceDataSource.component");
		// Looks up the chassis of this type for the device part. If it is absent, the event is
		// ignored.
		NamingEnumeration ne = ctx.getNetworkElements (ctx.getNetworkBaseDN(), RouterLdapListener.chassisFilter (ROUTER_TYPE, vrName));
		if (ne == null || !ne.hasMoreElements()) {
			//We don't care about VR's that have been deleted
			return;
		}

		AbstractRouterDriver oldDriver = null;
		synchronized (communityMap) {
			Set newCommunity = HostUtil.parseSocketAddresses (community);
			String vrKey = synthName + '@' + vrName;
			communityMap.put (vrKey, newCommunity);
			try {
				HostPair newRepAddrs = HostUtil.parseHotStandbyPair (community);
				HostPair oldRepAddrs = null;
				boolean configsChanged = false;
				/* We need to stop or start a new replication channel. */
				JunoseRouterDriver driver = 
					(JunoseRouterDriver) driversByName.get (vrKey);
				// put returns the previous pair. A null return means replication is newly
				// configured, so the driver's replicator is started.
				if (newRepAddrs != null) {
					if ((oldRepAddrs = 
					   (HostPair) replicationAddresses.put(vrKey, newRepAddrs))
					   == null) {
						configsChanged = true;
						// start replication channel in driver, if there
						if (driver != null) {
							driver.resetReplicator(true);
						}
					}
				} else if (replicationAddresses.remove(vrKey) != null) {
					configsChanged = true;
					// stop replication channel
					if (driver != null) {
						driver.resetReplicator(false);
					}
				}
				// The session store is told the full set of replicated keys only when a key was
				// added or removed. A mere address change restarts the driver's replicator
				// instead.
				if (configsChanged) {
					// Send reconfiguration request to session store manager
					SessionStoreFactory.setHotStandbyRouterKeys(
							replicationAddresses.keySet());					
				} else if (driver != null && oldRepAddrs != null && 
				           newRepAddrs != null && !newRepAddrs.equals(oldRepAddrs)) {
					// we should re-set replication channel in driver, if there
					if (HostUtil.selectNonLocalAddress(newRepAddrs) == null) {
						// we're no longer a backup
						driver.resetReplicator(false);
					} else {
						driver.resetReplicator(false);
						driver.resetReplicator(true);
					}
				}
			} catch (ClassCastException cce) {
				// thrown when the active driver is not a COPS-PR driver
				errorLog.println ("Only COPS-PR drivers support replication: ignoring configuration change for " + vrKey);
			}
			if (!HostUtil.containsLocalAddress(newCommunity)) {
				//Our identity is no longer in the set of managing SAEs: the
				//driver for this VR, active or dormant, is to be shut down.
				oldDriver = (AbstractRouterDriver) driversByName.get(vrKey);
				if (oldDriver == null) {
					oldDriver = dormantRegistry.getDormant(vrKey);
				}
			} else {
				AbstractRouterDriver driver =
					(AbstractRouterDriver) driversByName.get(vrKey);
				if (driver == null) {
					driver = dormantRegistry.getDormant(vrKey);
				}
				if (driver != null) {
					Properties copy = (Properties)
						factory.sessionStoreProperties.clone();
					Object x = null;
					synchronized (communityMap) {
						String communityStr =
							HostUtil.formatNonLocalAddresses(newCommunity);
						// An empty string overwrites any community value in the cloned properties
						// when no non-local address remains.
						if (communityStr == null) {
							communityStr = "";
						}
						copy.put("community", communityStr);
						driver.updateSessionConfig (copy);
					}
				}
			}
		}
		// Terminated after the communityMap lock is released.
		if (oldDriver != null) {
			debugLog.println("Shutdown router driver which is no longer in the community");
			oldDriver.shutdown(
				new COPSTransportException("Not in community"));
		}
	}

    public void applicationManagerGroupChanged(String changeType, String name, String sliceName, Set ipAddresses) {}

	/** Notifies this manager that a PDP group has been modified or
	    deleted. This manager ignores the notification.
	  */
	public void policyDecisionPointChanged(String changeType, String type, String pdpGroup) {
	
	}

	public void ldapListenerStart() {
		ServiceLDAPDataManager ctx = (ServiceLDAPDataManager) 
			Main.theComponentRegistry.get(
				"ServiceDataSource.component");
		NamingEnumeration chassisNe = ctx.getNetworkElements(ctx.getNetworkBaseDN(),
                RouterLdapListener.chassisFilter (ROUTER_TYPE, null));
		if (chassisNe == null) { 
			debugLog.println ("No JUNOSe virtual router objects defined in directory");
			return;
		}
		try {
			// Each chassis entry of this type contributes one communityMap entry per virtual
			// router under it, keyed "vr@device". Hot-standby pairs are recorded only when
			// configured.
			while (chassisNe.hasMore()) {
				SearchResult sr = (SearchResult)chassisNe.nextElement();
				Map ats = RouterLdapListener.parseRouterEntry(sr);
				if (ats.isEmpty()) {
					continue;
				}
				String deviceId = (String) ats.get("orderedcimkeys");
				Object x = null;
				NamingEnumeration ne = ctx.getNetworkElements(
                        "orderedcimkeys="+deviceId+","+ctx.getNetworkBaseDN(),
						RouterLdapListener.virtualRouterFilter("*"));
				if (ne != null) {
					if (ne.hasMoreElements()) {
						while (ne.hasMoreElements()) {
							// get VR name within chassis
                            sr = (SearchResult)ne.nextElement();
							String virName = (String) sr.getAttributes().get(
								"virtualroutername").get();
							//Extract the list of the SAEs identities from the vr entry.
							Set community = RouterLdapListener.extractSspHosts(sr);
							communityMap.put(virName+'@'+deviceId,
								HostUtil.parseSocketAddresses(community));
							HostPair hotStandbyAddresses = 
									HostUtil.parseHotStandbyPair (community);
							if (hotStandbyAddresses != null) {
								replicationAddresses.put(virName+'@'+deviceId, 
									hotStandbyAddresses);
							}
						} 			
					}
				}
			}
			// The session store receives the replicated keys once, after all chassis have been
			// read.
			SessionStoreFactory.setHotStandbyRouterKeys(
					replicationAddresses.keySet());
		} catch (Exception e) {
			errorLog.println ("Failed to retrieve device entries due to " + e);
		}
	}

	/** Creates an instance of a router driver, based on the decoder's client
	    type.
	@param initializer The COPS initializer containing the decoder and encoder
	  to use.
	@param pepId The PEP ID.
	@return The created driver instance.
	*/
	private final AbstractRouterDriver createDriver(COPSInitializer initializer, PepId pepId) {
		int clientType = initializer.getDecoder().getClientType();

		if (clientType == COPS_PR_CLIENT_TYPE) {
			return new JunoseRouterDriver(
				this,
				initializer.getEncoder(),
				initializer.getDecoder(),
				factory.messageTimeout,
				initializer.getLocalAddress(),
				initializer.getRemoteAddress(),
				factory.pendingAddressTimeout,
				driverKey(pepId, clientType));
		}

		if (clientType == JUNOSE_CLIENT_TYPE) {
			String vrName = pepId.getId();
			String[] vrNameParts = vrName.split("!");
			return new JunosExXdrRouterDriver(
				this,
				initializer.getEncoder(),
				initializer.getDecoder(),
				factory.messageTimeout,
				initializer.getLocalAddress(),
                initializer.getRemoteAddress(),
				factory.pendingAddressTimeout,
				driverKey(pepId, clientType),
				vrNameParts.length == 2 ? vrNameParts[1] : "0000",
				factory.dropUnmanagedXdr,
				factory.xdrSendUnmanagedTracking);
		}
		// messageArrived rejects other client types before a driver is created.
		throw new AssertionError("Unable to instantiate driver with client " +
			"type " + clientType);
	}

	private final void registerTemplates(COPSInitializer initializer) {
		int clientType = initializer.getDecoder().getClientType();
		if (clientType == COPS_PR_CLIENT_TYPE) {
			initializer.registerDeferredTemplates(new COPSPRInitializer());
			return;
		}
		if (clientType == JUNOSE_CLIENT_TYPE) {
			initializer.registerDeferredTemplates(new CopsTemplateInitializer());
			return;
		}
		throw new AssertionError("Unable to register deferred templates with " +
			"client type " + clientType);
	}

	
	/** Constructs driver key from the pepId and client type. */
	private static final String driverKey(PepId pepId, int clientType) {
		if (pepId == null) {
			return "UNKNOWN";
		} else if (clientType == JUNOSE_CLIENT_TYPE) {
			/* JUNOS Extended: only the part of the PEP ID before the '!' */
			return pepId.getId().split("!")[0];
		} else {
			return pepId.getId();	
		}
	}

	/** Triggers the shutdown of the COPS connection, sending a client close
	    message first.
		@param decoder The decoder, which will be shut down.
		@param encoder The encoder, which will be shut down.
	*/
	private final void closeConnection(COPSDecoder decoder, COPSEncoder encoder) {
		closeConnection(decoder, encoder, true);
	}

	/** Triggers the shutdown of the COPS connection.
		@param decoder The decoder, which will be shut down.
		@param encoder The encoder, which will be shut down.
		@param sendCc If <code>true</code>, a client close message will be sent.
	*/
	private final void closeConnection(COPSDecoder decoder, COPSEncoder encoder, boolean sendCc) {
		try {
			if (sendCc) {
				encoder.createMessage(decoder.getClientType(),
									  (byte) 0, (byte) 8);
				encoder.appendObject(new net.jalnero.smgt.sae.cops.Error(9));
				encoder.send();
			}
		} catch (COPSTransportException e) {
			errorLog.println("Failed to send CC to PEP "+e.getMessage());
		} finally {
			// The socket failure state is read from the decoder before it shuts down and is passed
			// to the encoder's shutdown.
			boolean socketFailure = false;
			if (decoder != null) {
				socketFailure = decoder.isSocketFailure();
				decoder.shutdown();
			}
			if (encoder != null) {
				encoder.shutdown(socketFailure);
			}       
		}
	}

	/** Executes a job in this driver manager's thread pool.
	  */
	void execute(JunoseJob job) throws InterruptedException {
		executor.execute(job);
	}

	void removeDriver(AbstractRouterDriver driver) {
		RouterDriverHolder holder = new RouterDriverHolder(driver);
		for (Iterator lsIter = RouterRegistry.getInstance().getListeners(
			driver); lsIter.hasNext(); ) {
			RouterStateListener ls = (RouterStateListener) lsIter.next();
			try {
				ls.routerShutdown(holder);
			} catch (RouterException e) {
				errorLog.println("RouterEventListener failed: " + e);
			} catch (Throwable t) {
				errorLog.println("RouterEventListener failed with unexpected " +
					"error:", t);
			}
		}
		RouterRegistry.getInstance().unregisterDriver(driver.getRouterName());
		synchronized (communityMap) {
			driversByName.remove(driver.getRouterName());
		}
		infoLog.println("Removed driver " + driver.getRouterName());
	}

	void removeDormantDriver(AbstractRouterDriver driver) {
		RouterDriverHolder holder = new RouterDriverHolder(driver);
		for (Iterator lsIter = RouterRegistry.getInstance().getListeners(
			driver); lsIter.hasNext(); ) {
			RouterStateListener ls = (RouterStateListener) lsIter.next();
			try {
				ls.routerShutdown(holder);
			} catch (RouterException e) {
				errorLog.println("RouterEventListener failed: " + e);
			} catch (Throwable t) {
				errorLog.println("RouterEventListener failed with unexpected " +
					"error:", t);
			}
		}
		synchronized (communityMap) {
			dormantRegistry.removeDormant(driver.getRouterName());
		}
		RouterRegistry.getInstance().unregisterDormantRouter(driver.getRouterName());
		infoLog.println("Removed dormant driver " + driver.getRouterName());
	}

	boolean openReplicationChannel (JunoseRouterDriver driver)
			throws IOException {
		String routerName = driver.getRouterName();
		InetSocketAddress otherSaeAddress;
		// The replication address is read under the lock, but the connect happens outside it so
		// the lock is not held for up to five seconds.
		synchronized (communityMap) {
			HostPair repAddrs = 
				(HostPair) replicationAddresses.get (routerName);
			if (repAddrs == null) {
				// Driver isn't replicated: no channel to open
				return false;
			}
			InetAddress addr = 
				HostUtil.selectNonLocalAddress (repAddrs);
			if (addr == null) {
				// no non-local address: no channel to open
				return false;
			}
			otherSaeAddress = new InetSocketAddress (addr,
				factory.serverPort);
		}
		if (debugLog.isActive()) {
			debugLog.println("Opening replication channel to " + otherSaeAddress);
		}
		
		// Open the channel
		SocketChannel chan = SocketChannel.open();
		chan.configureBlocking(false);
		chan.connect(otherSaeAddress);
		// wait up to five seconds for the connection
		long timeStart = System.currentTimeMillis();
		long timeNow;
		try {
			// Non-blocking connect polled every 50 ms for about 5000 ms. A refused connection
			// makes finishConnect throw, and that IOException propagates.
			while (!chan.finishConnect() && 
					(timeNow = System.currentTimeMillis()) - timeStart <= 5000) {
				Thread.sleep(50);
			}
		} catch (InterruptedException ie) {
			chan.close();
			throw new IOException ("Interrupted waiting for connection");
		} catch (IOException ioe) {
			chan.close();
			throw ioe;
		}
		// Still unconnected after the loop means the deadline passed. The channel is closed before
		// reporting.
		if (!chan.isConnected()) {
			chan.close();
			throw new IOException ("Connection timed out");
		}
		AsyncHandle handle = new AsyncHandle(chan, asyncCentral);
		Replicator repl = new Replicator(driver);
		// Initiate replication by creating an initializer
		COPSPRInitializer init = new COPSPRInitializer();
		if (debugLog.isActive()) {
			debugLog.println("Initting initializer");
		}
		init.init(
			handle,
			repl,
			factory.messageReadBufferSize,
			factory.messageWriteBufferSize,
			factory.messageMaxLength,
			(InetSocketAddress) chan.socket().getLocalSocketAddress(),
			(InetSocketAddress) chan.socket().getRemoteSocketAddress());

		// The replicator starts only after the initializer is bound to the new handle.
		repl.initialize(init, driver.clientType, 
				factory.replicationReqTimeout);
		return true;
	}

	/** Returns the {@link AsyncCentral} instance that services I/O for this
	      driver manager.
	  */
	AsyncCentral getAsyncCentral() {
		return asyncCentral;
	}

	/** Changes the size of the thread pool. */
	void setThreadPoolSize(int size) {
		// Minimum and maximum are set equal, so the pool holds exactly size threads. createThreads
		// starts them up front.
		executor.setMinimumPoolSize(size);
		executor.setMaximumPoolSize(size);
		executor.createThreads(size); 
	}

	public int getPoolSize() {
		return factory.handlerThreads;
	}

	int getDormantTimeout() {
		return factory.cachedDriverExpiration;
	}
	
	HostPair getReplicationAddress (String routerName) {
		HostPair repAddrs;
		synchronized (communityMap) {
			repAddrs = (HostPair) replicationAddresses.get (routerName);
		}
		return repAddrs;
	}
	
	public short getProtocolVersion() {
		return factory.replicationRetryInterval;
	}

	synchronized void incrementCloseRequests() {
		++closeRequests;
	}

	synchronized void setLastRedirectTime (long time) {
		lastRedirectTime = time;
	}

	void addDormantDriver(AbstractRouterDriver driver) {
		RouterDriverHolder holder = new RouterDriverHolder(driver);
		for (Iterator lsIter = RouterRegistry.getInstance().getListeners(
			driver); lsIter.hasNext(); ) {
			RouterStateListener ls = (RouterStateListener) lsIter.next();
			try {
				ls.routerDormant(holder);
			} catch (RouterException e) {
				errorLog.println("RouterEventListener failed: " + e);
			}
		}
		try {
			RouterRegistry.getInstance().registerDormantRouter(driver.getRouterName(), driver);
		} catch (DuplicateRouterException x) {
			throw new AssertionError("Dormant driver already registered at " +
				"RouterRegistry " + driver.getRouterName());
		}
		// Moving the driver from the active map to the dormant registry happens under one lock, so
		// it is never in both at once or in neither. Adding it starts its expiry timer.
		synchronized (communityMap) {
			driversByName.remove(driver.getRouterName());
			dormantRegistry.addDormant(driver);
			infoLog.println("Added dormant driver " + driver.getRouterName());
		}
	}

	/** Pushes the session store properties to all active and dormant drivers. */
	void refreshSessionConfigs() {
		synchronized (communityMap) {
			for (Iterator i = driversByName.values().iterator(); i.hasNext();) {
				AbstractRouterDriver driver = (AbstractRouterDriver) i.next();
				// A driver rejecting the update does not stop the remaining drivers from being
				// updated.
				try {
					driver.updateSessionConfig(factory.sessionStoreProperties);
				} catch (IllegalStateException ise) {
					debugLog.println("Ignored session store IllegalStateException "+ise);
				}
			}
			dormantRegistry.refreshAll();
		}
	}

	private class RouterCommonImpl extends RouterCommonMIPOA {
		public int driverType() {
			return 2;
		}
		public int numberCloseRequests() {
			return closeRequests;
		}
		public int numberConnectionsAccepted() {
			return connectionsAccepted;
		}
		public int numberCurrentConnections() {
			return driversByName.size();
		}
		public int numberOpenRequests() {
			return openRequests;
		}
		public String serverAddress() {
			InetAddress addr = serverChannel.socket().getInetAddress();
			if ((addr instanceof Inet6Address) && ((Inet6Address) addr).isAnyLocalAddress()) {
				return "0.0.0.0";
			}
			if ((addr instanceof Inet6Address) &&
			    ((Inet6Address)addr).isIPv4CompatibleAddress()) {
				byte[] address = new byte[4];
				System.arraycopy(addr.getAddress(), 12, address, 0, 4);
				try {
					addr = InetAddress.getByAddress(address);
				} catch (UnknownHostException ignore) {}
			}
			return addr.getHostAddress();
		}
		public int serverPort() {
			return factory.serverPort;
		}
		public int timeSinceLastRedirect() {
			if (lastRedirectTime == 0) {
				return 0;
			} else {
				// Elapsed milliseconds divided by 10, i.e. hundredths of a second: 2500 ms gives
				// 250. Zero means no redirect has been recorded.
				return (int) ((System.currentTimeMillis() - lastRedirectTime) / 10);
			}
		}
		public String getClassName() {
			return "RouterCommon";
		}
		RouterCommonImpl() {
			SspSM.getInstance().registerRouterCommon (this);
		}
		void unregister() {
			SspSM.getInstance().unregisterRouterCommon (this);
		}
	}

	public class DormantDriverRegistry {
		private class DormantEntry {
			DormantExpiryTask expiryTask;
			AbstractRouterDriver driver;
			DormantEntry(DormantExpiryTask expiry, AbstractRouterDriver driver) {
				this.expiryTask = expiry;
				this.driver = driver;
			}
		}

		private class DormantExpiryTask extends TimerTask {
			private String routerName;
			boolean cancelled;

			/**
			 * Runs under the same lock as removeDormant. The cancelled flag covers a task that
			 * Timer.cancel could no longer stop: it returns false once the task is running or has
			 * run.
			 */
			public void run() {
				synchronized (entries) {
					if (cancelled) return;
					DormantEntry entry = (DormantEntry)
						entries.remove(routerName);
					if (entry != null) {
						entry.driver.shutdownDormant();
						entries.remove(routerName);
					}
				}
			}

			void markCancelled() {
				cancelled = true;
			}

			DormantExpiryTask(String routerName) {
				this.routerName = routerName;
			}
		}

		private Map entries;

		DormantDriverRegistry() {
			// Case-insensitive, like the manager's maps, so names differing only in case share one
			// entry.
			entries = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		}

		void addDormant(AbstractRouterDriver driver) {
			synchronized (entries) {
				DormantExpiryTask task = new DormantExpiryTask(
					driver.getRouterName());
				entries.put(driver.getRouterName(),
					new DormantEntry(task, driver));
				// The expiration is configured in seconds, e.g. 60 gives a 60000 ms delay.
				Main.getSystemTimer().schedule(task, factory.cachedDriverExpiration * 1000);
			}
		}

		/** Removes a driver from this registry, so that it cannot be shut down
		    by its expiration task.
		  */
		AbstractRouterDriver removeDormant(String routerName) {
			synchronized (entries) {
				DormantEntry entry = (DormantEntry)
					entries.remove(routerName);
				if (entry != null) {
					// If the timer can no longer cancel the task, the flag makes its pending run a
					// no-op. A driver returned here is then never shut down by expiry.
					if (!entry.expiryTask.cancel()) {
						entry.expiryTask.markCancelled();
					}
					return entry.driver;
				} else {
					return null;
				}
			}
		}

		AbstractRouterDriver getDormant(String routerName) {
			synchronized (entries) {
				DormantEntry entry = (DormantEntry)
					entries.get(routerName);
				if (entry != null) {
					return entry.driver;
				} else {
					return null;
				}
			}
		}

		void refreshAll() {
			synchronized (entries) {
				for (Iterator i = entries.values().iterator(); i.hasNext();) {
					DormantEntry entry = (DormantEntry) i.next();
					AbstractRouterDriver driver = entry.driver;
					try {
						driver.updateSessionConfig(factory.sessionStoreProperties);
					} catch (IllegalStateException ise) {
						//don't care
						debugLog.println("Ignored session store IllegalStateException "+ise);
					}
				}
			}
		}
	}

	/** Creates the COPS handler threads of the thread pool. */
	private static class CopsThreadFactory implements ThreadFactory {
		private static final String THREAD_NAME_PREFIX = "CopsHandler-";
		private static final ThreadGroup THREAD_GROUP = new ThreadGroup("CopsHandler");
		private int threadCount;

		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(THREAD_GROUP, runnable,
				THREAD_NAME_PREFIX + threadCount++);
			thread.setPriority(7);
			infoLog.println("Created thread " + thread.getName() + " hash=" +
				System.identityHashCode(thread));
			return thread;
		}

		private final void initialize() {
			threadCount = 1;
		}

		public CopsThreadFactory() {
			initialize();
		}
	}

	public String toString() {
		return "JunosEDriverManager";
	}

	private final void initialize() {
		shuttingDown = false;
		connectionsAccepted = 0;
		openRequests = 0;
		closeRequests = 0;
		lastRedirectTime = 0;

		// Keys are "vr@device" and are matched case-insensitively. communityMap also serves as the
		// lock guarding driversByName, replicationAddresses and the dormant registry.
		communityMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		replicationAddresses = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	}

	public JunosEDriverManager(JunosERouterFactory factory) throws IOException {
		initialize();
		this.factory = factory;

		// Lock order is communityMap first, then driversByName, as in shutdown.
		driversByName = Collections.synchronizedMap(new TreeMap(String.CASE_INSENSITIVE_ORDER));
		schedulerChannel = new ScfqScheduler();
		executor = new PooledExecutor(schedulerChannel);
		executor.setThreadFactory(new CopsThreadFactory());
		executor.setMinimumPoolSize(factory.handlerThreads);
		executor.setMaximumPoolSize(factory.handlerThreads);
		// A negative keep-alive keeps idle threads from expiring, so the pool stays at
		// handlerThreads threads.
		executor.setKeepAliveTime(-1);
		executor.createThreads(factory.handlerThreads);

		dormantRegistry = new DormantDriverRegistry();

		asyncCentral = new AsyncCentral("JunosEDriverManager");

		serverChannel = ServerSocketChannel.open();
		ServerSocket ss = serverChannel.socket();
		ss.bind(new InetSocketAddress(factory.serverPort));

		acceptHandle = new AsyncHandle(serverChannel, asyncCentral);
		acceptHandle.setAcceptor(this);
		acceptHandle.setAccepting(true);

		infoLog.println("Accepting COPS-PR connections on " +
			ss.getLocalSocketAddress());

		// The community and replication data is loaded from the directory before the mainloop
		// thread starts, so the first OPN is checked against loaded data.
		ldapListenerStart();
		new AsyncMainloopThread().start();

		// Registered last, once the fields its getters read are all set. shutdown unregisters it.
		routerCommon = new RouterCommonImpl();
	}

	private class AsyncMainloopThread extends Thread {
		public void run() {
			try {
				asyncCentral.mainloop();
			} catch (Throwable t) {
				t.printStackTrace();
				System.err.println("PANIC: AsyncThread-JunosE has died. Exiting");
				System.exit(1);
			}
		}

		private AsyncMainloopThread() {
			setName("AsyncThread-JunosE");
			setPriority(MAX_PRIORITY - 2);
			// Daemon, so it does not keep the JVM alive on its own.
			setDaemon(true);
		}
	}

	/** A message handler for receiving the OPN message from a newly connected
	    router. This class creates a new {@link AbstractRouterDriver} instance
	    and delegates further operations to this instance.
	  */
	private class OpnMessageHandler implements MessageHandler {
		private COPSInitializer initializer;

		private boolean closed;
		private boolean opnReceived;
		private AsyncTimerTask opnTimeoutTask;

		private final void initialize() {
			closed = false;
			opnReceived = false;
			// Fires if no OPN arrives within the keep-alive interval, e.g. 30 s becomes 30000 ms.
			// It shares the handler's lock with messageArrived, so it cannot interleave with OPN
			// processing. It closes without sending a client close.
			opnTimeoutTask = new AsyncTimerTask () {
				public final void run() {
					synchronized(OpnMessageHandler.this) {
						if (!opnReceived) {
							infoLog.println("COPS connection attempt from " +
								initializer.getRemoteAddress() + " timed out " +
								"before receiving OPN message");
							closed = true;
							closeConnection(
								initializer.getDecoder(),
								initializer.getEncoder(),
								false);
						}
					}
				}
			};
		}

		private OpnMessageHandler(COPSInitializer initializer) {
			initialize();
			this.initializer = initializer;
			asyncCentral.schedule(
				opnTimeoutTask, factory.keepAliveInterval * 1000L);
		}


		/** Decodes a COPS message.
			@param decoder The COPSDecoder to use for decoding the current
			  message.
		*/
		public synchronized void messageArrived(COPSDecoder decoder) {
			// Once closed, by timeout, rejection or failure, later messages on this connection are
			// dropped.
			if (closed) {
				infoLog.println("messageArrived after shutdown");
				return;
			}

			// The first message must be the OPN. Anything else closes the connection with a client
			// close.
			if (decoder.getOpCode() != 6) {
				errorLog.println("Received unexpected message from PEP: " +
								 decoder.currentMsgToString() +
								 "; closing connection");
				closed = true;
				closeConnection(
					decoder,
					initializer.getEncoder());
				return;
			}

			infoLog.println("Received OPN message");
			opnReceived = true;
			opnTimeoutTask.cancel();
			openRequests++;
			PepId pepId = null;
			String lastPdpIp = null;
			short keepAliveInterval = factory.keepAliveInterval;
			COPSEncoder encoder = initializer.getEncoder();
			try {
				// True only for client types other than the two supported ones. Such a PEP is not
				// parsed, so pepId stays null and the key below is "UNKNOWN".
				boolean junosExClient = 
					(decoder.getClientType() != COPS_PR_CLIENT_TYPE && 
					 decoder.getClientType() != JUNOSE_CLIENT_TYPE);
				
				if (!junosExClient) {
					decoder.parseMessage();
					pepId = ((PepId) decoder.getFirstObject((byte) 11).asObject());
				}
				
				String driverKey = driverKey(pepId, decoder.getClientType());
				boolean notinCommunity;
				synchronized(communityMap) {
					// The community is read under its lock because directory change events update
					// communityMap from other threads.
					notinCommunity = !HostUtil.containsLocalAddress((Set)communityMap.get(driverKey));
				}

				if (notinCommunity || junosExClient) {
					net.jalnero.smgt.sae.cops.Error err;
					// unsupported client type, or the PEP should be managed by another SAE...
					if (junosExClient) {
						err = new net.jalnero.smgt.sae.cops.Error(6);
						errorLog.println("Client type "+decoder.getClientType()+" is not supported");
					} else {
						err = new net.jalnero.smgt.sae.cops.Error(8);
						errorLog.println("PEP with ID " + driverKey + " is not to be managed by this SAEs");
					}
					sendCloseMessage(err);
					SspSM.getInstance().sendRouterConnectionRejectedNotify(driverKey);
					return;
				}

				infoLog.println("PEP ID = " + driverKey);
				registerTemplates(initializer);
                
                COPSObject clientHndObj = decoder.getFirstObject((byte) 14);

				if (clientHndObj != null) {
					lastPdpIp = ((LastPdp) clientHndObj.asObject()).
						getSocketAddress().getAddress().getHostAddress();
					infoLog.println("Last PDP managing this PEP: " + lastPdpIp);
				}
				else {
					infoLog.println("PEP was not previously managed");
				}
				AbstractRouterDriver existingDriver =
					(AbstractRouterDriver) driversByName.get(driverKey);
				
				// An existing driver whose local IP matches the last PDP reported by the PEP is
				// the same session reconnecting. It is reattached if it can be dormant, otherwise
				// it is terminated and a new driver is started below.
				if(existingDriver != null) {
					if (existingDriver.getLocalIp().equals(lastPdpIp)) {
						if (existingDriver.canBeDormant()) {
							decoder.setMessageHandler(existingDriver);
							existingDriver.reconnect(decoder, encoder);
							infoLog.println("Router "+pepId+" has reconected to SAE");
							// reconnecting successful
							return;
						} else {
							existingDriver.shutdown(new COPSTransportException(
								"Reconnect with fast resync disabled"));
						}
					}
					
					// An operational driver keeps the key and the new connection is refused. A
					// non-operational one is a standby: it is terminated or made dormant depending
					// on what the PEP reports as its last PDP.
					if (existingDriver.isOperational()) {
						net.jalnero.smgt.sae.cops.Error err = new net.jalnero.smgt.sae.cops.Error(8);
						errorLog.println("PEP with ID " + driverKey + " is already being managed");
						sendCloseMessage(err);
						SspSM.getInstance().sendRouterConnectionRejectedNotify(driverKey);
						return;
					}
					else {
						if (lastPdpIp == null) {
							infoLog.println("Empty PEP connecting to standby driver: shutting down standby driver");
							existingDriver.shutdown (
								new COPSTransportException ("Empty PEP connected"));
						} else if (lastPdpIp.equals ("255.255.255.255")) {
							infoLog.println("Hot standby active driver reconnecting: shutting down standby driver");
							existingDriver.shutdown (null);
						} else {
							infoLog.println("PEP connecting to standby driver: setting standby driver to dormant");
							existingDriver.becomeDormant(false, true,
									new COPSTransportException("PEP connected"));
						}              
					}
				}
			} catch (COPSTransportException e) {
				errorLog.println("Unable to decode OPN message due to " + e +
					"; closing connection");
				closed = true;
				closeConnection(
					decoder,
					encoder);
				return;
			}
			// Pauses the decoder so no further message is handled until DriverStartThread has
			// attached a driver and resumed it.
			decoder.pause();
			new DriverStartThread(
				driverKey(pepId, decoder.getClientType()), lastPdpIp, pepId, encoder, decoder, keepAliveInterval).start();
		}


		  /**
		   * Builds or revives the driver off the I/O thread while the decoder is paused. The
		   * localAddress field holds the last PDP address reported by the PEP, not an address of
		   * this host.
		   */
		  private class DriverStartThread extends Thread {
			  private COPSDecoder decoder;
			  private String pepIdString;
			  private String localAddress;
			  private PepId pepId;
			  private COPSEncoder encoder;
			  private short keepAlive;

			  public void run() {
				  try {
					  infoLog.println("Instantiating router driver");
					  boolean dormant = false;
					  // removeDormant cancels the expiry task, so from here this thread owns the
					  // driver and the timer can no longer shut it down.
					  AbstractRouterDriver driver =
						  dormantRegistry.removeDormant(pepIdString);

					  boolean activeJunoseDriver = false;
					  if (driver != null) {
						  if (decoder.getClientType() == COPS_PR_CLIENT_TYPE) {
							  activeJunoseDriver = ((JunoseRouterDriver) driver).isActiveDriver();
						  }
						  
						  // A dormant driver is reused only if it can be dormant and the PEP names
						  // a last PDP other than the all-ones value. That address must equal the
						  // driver's local IP or, for an active COPS-PR driver, its router IP.
						  // Otherwise the dormant driver is shut down and a fresh one is created.
						  if ((localAddress != null) && driver.canBeDormant() &&
						      !localAddress.equals("255.255.255.255")) {
				
							  dormant |= localAddress.equals(driver.getLocalIp());
							  if (activeJunoseDriver) {
   							     dormant |= localAddress.equals(driver.getRouterIp());
							  }
						  }
				
					  }

					  if (dormant) {
						  infoLog.println("Use dormant router driver; " +
								  "remote address = " +
								  initializer.getRemoteAddress() +
								  " (previously = " +
								  driver.getRouterIp() +
								  ')');
						  driver.setRouterAddress(initializer.getRemoteAddress());
					  }
					  else {
						  if(driver != null)
						  {
							  driver.shutdownDormant();
							  infoLog.println("Shutting down dormant router driver: "
									  + "local=" + driver.getLocalIp() + "router=" +
									  driver.getRouterIp());
							  driver = createDriver(initializer, pepId);
						  }
						  else
						  {
							  driver = createDriver(initializer, pepId);
							  infoLog.println("Created new router driver");
						  }
					  }

					  SspSM.getInstance().sendRouterConnectionUpNotify(pepIdString);

					  encoder.createMessage(decoder.getClientType(),
					  (byte) 1,
					  (byte) 7);
					  encoder.appendObject(new KATimer(factory.keepAliveInterval));
					  encoder.send();

					  infoLog.println("COPS connection established with PEP " +
						  pepIdString);
					  synchronized (JunosEDriverManager.this) {
						  connectionsAccepted++;
					  }

					  // The community may have changed while the driver was being built. The check
					  // and the registration share the communityMap lock, so a concurrent
					  // community update sees either no driver or a registered one.
					  synchronized(communityMap) {
						  if (!HostUtil.containsLocalAddress((Set)communityMap.get(pepIdString))) {
							  String errStr = "Router " + pepIdString + "is not community member any more, shutting down";
							  infoLog.println(errStr);
							  // it's no longer listed, evidently; shut down driver
							  driver.shutdown(
								new COPSTransportException(errStr));
							  return;
						  }

						  try {
						  	  // The global registry is written before the local map. A duplicate
						  	  // there while the key was absent locally means the two have
						  	  // diverged, which is treated as an internal error.
						  	  RouterRegistry.getInstance().registerDriver(pepIdString, driver);
							  driversByName.put(pepIdString, driver);
							  infoLog.println("Added driver " + driver.getRouterName());
						  } catch (DuplicateRouterException x) {
							  throw new AssertionError(
							  	"Driver " + pepIdString + " present in global registry " +
								"and not in the local");
						  }
					  }
					  RouterDriverHolder holder = new RouterDriverHolder(driver);
					  for (
						  Iterator lsIter = RouterRegistry.getInstance().getListeners(
							  driver); lsIter.hasNext(); ) {
						  RouterStateListener ls = (RouterStateListener) lsIter.next();
						  try {
							  ls.routerConnected(holder);
						  } catch (RouterException e) {
							  errorLog.println("RouterEventListener failed: " + e +
											   "; shutting down driver");
							  driver.shutdown(new COPSTransportException(COPSTransportException.UNSPECIFIED));
							  return;
						  }
					  }
					  // Messages are routed to the driver before it is initialized or woken. The
					  // keep-alive timer is scheduled only after that, repeating at its own
					  // interval.
					  decoder.setMessageHandler(driver);
					  KeepAliveTimer timer = new KeepAliveTimer(
						  driver, keepAlive);
					  if (!dormant) {
					  	Properties copy = null;
						synchronized (communityMap) {
							copy = (Properties) factory.
								sessionStoreProperties.clone();
							Object x = null;
							Set community = (Set) communityMap.get(pepIdString);
							String configStr = HostUtil.formatNonLocalAddresses(community);
							// When every community member is local, the key is left out and the
							// cloned value stays. virtualRouterChanged writes an empty string in
							// that case instead.
							if(configStr != null) {
								copy.put("community", configStr);
							}
							else if (debugLog.isActive()) {
								debugLog.println("Community configStr is null; community: " + community);
							}
						}
						driver.initialize(timer, decoder.getClientType(), localAddress, copy);
					  } else {
						  driver.awake(encoder, decoder, timer);
					  }

					  asyncCentral.schedule(timer, timer.getInterval(), timer.getInterval());
					  if (driver.isOperational()) {
						  for (
							  Iterator lsIter = RouterRegistry.getInstance().getListeners(
								  driver); lsIter.hasNext(); ) {
							  RouterStateListener ls = (RouterStateListener) lsIter.next();
							  try {
								  ls.routerOperational(holder);
							  } catch (RouterException e) {
								  errorLog.println("RouterEventListener failed: " + e +
									"; shutting down driver");
								  driver.shutdown(new COPSTransportException(COPSTransportException.UNSPECIFIED));
								  return;
							  }
						  }
					  }
				  } catch (COPSTransportException e) {
					  errorLog.println("Error when receiving cops message: " +
				                      e.getMessage());
				  } catch (RuntimeException re) {
					  errorLog.println("Problem during initializing router driver: "+re);
                  } finally {
					  // Resumes the decoder on every path, including early returns and exceptions,
					  // undoing the pause taken before this thread started.
					  decoder.resume();
				  }
			  }

			  DriverStartThread(String pepIdString, String localAddress, PepId
			  				    pepId, COPSEncoder encoder, COPSDecoder decoder, short
			  				    keepAlive) {
				  this.pepIdString = pepIdString;
				  this.localAddress = localAddress;
				  this.pepId = pepId;
				  this.encoder = encoder;
				  this.decoder = decoder;
				  this.keepAlive = keepAlive;
			  }
		  }

		/**
		 * Sends the client close with the given error, then closes without sending a second one.
		 */
		private final void sendCloseMessage(net.jalnero.smgt.sae.cops.Error err) {
			COPSEncoder encoder = initializer.getEncoder();
			COPSDecoder decoder = initializer.getDecoder();

			try {
				encoder.createMessage(decoder.getClientType(),
										  (byte) 0, (byte) 8);
				encoder.appendObject(err);
				encoder.send();
			} catch(COPSTransportException e2) {
				errorLog.println("Unable to send client close message due to " +
			                 e2 + "; closing connection");
			}

			closed = true;
			closeConnection(
				decoder,
				encoder,
				false);
				    
		}

		/** This method unconditionally closes the connection, unless it is
		    already being closed.
			@param e The exception which described the failure.
		*/
		public void copsFailure(COPSTransportException e) {
			// Any earlier close, including one in progress, makes this a no-op.
			if (closed) {
				infoLog.println("COPS transport failure while shutting down: " +
					e + "; ignoring");
				return;
			}
			closed = true;
			errorLog.println("COPS transport failure while waiting for OPN " +
				"message: " + e + "; terminating connection");
			closeConnection(
				initializer.getDecoder(),
				initializer.getEncoder());
		}
	}
}

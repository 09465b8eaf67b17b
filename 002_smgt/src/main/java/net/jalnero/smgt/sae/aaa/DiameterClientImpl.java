/*
 * Acts as the CORBA-side Diameter client for one router driver. It registers with each server
 * address listed in the driver, pings the registered servers periodically, and retries
 * registration for hosts that failed or were dropped. Registered servers live in a sorted map
 * whose keys encode host, realm and the latest active-to-total peer ratio, so the first entry is
 * the server that outgoing policy PPRs, ASRs and SRQs go through. Servers call back in to deliver
 * incoming requests and to report replies, failures and peer connection changes, which update the
 * peer ratios and lists and drive the router's peer up/down handling or route-config PPRs. The
 * server, peer, host and connection-time maps are read and written under the instance monitor, the
 * pending-job map under its own lock; the constructor calls start, and stop clears all state so
 * start can run again.
 */
package net.jalnero.smgt.sae.aaa;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import net.jalnero.smgt.datalayer.impl.SmgtObjectImpl;
import net.jalnero.smgt.datalayer.mapping.SmgtXmlMapping;
import net.jalnero.smgt.diameter.avp.AVPCodec;
import net.jalnero.smgt.diameter.avp.DiameterConstants;
import net.jalnero.smgt.diameter.diameterSvr.ClientInfo;
import net.jalnero.smgt.diameter.diameterSvr.DiameterClientId;
import net.jalnero.smgt.diameter.diameterSvr.DiameterClientPOA;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServer;
import net.jalnero.smgt.diameter.diameterSvr.DiameterServerHelper;
import net.jalnero.smgt.diameter.diameterSvr.HostRealm;
import net.jalnero.smgt.diameter.diameterSvr.JsrcInfo;
import net.jalnero.smgt.diameter.diameterSvr.Message;
import net.jalnero.smgt.diameter.diameterSvr.UnknownDestination;
import net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId;
import net.jalnero.smgt.eom.generic.GenericFactory;
import net.jalnero.smgt.eom.generic.SmgtObject;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.router.diameter.DiameterRouterDriver;
import net.jalnero.smgt.sae.router.diameter.DiameterSession;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.util.HostUtil;
import net.jalnero.smgt.sae.util.UniStd;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;

/**
 * Servant activated on the root POA, so remote Diameter servers call back into receiveMessage,
 * sendComplete, sendFailed and connectionStateChanged on this object, while the router calls the
 * send and lifecycle methods.
 */
public class DiameterClientImpl extends DiameterClientPOA
             implements DiameterConstants {
    private static final String COLON = ":";

    private static final String SLASH = "/";

    /**
     * Tag names the XML mapping recognises; sendRouteConfigPpr looks for TEST_TAG containers among
     * the created object's container classes.
     */
    private static final String MAP_TAG = "map";
    private static final String TEST_TAG = "test";
    private static final String VARIABLE_TAG = "variable";

    /**
     * Attribute on each test element that sendRouteConfigPpr reads, rewrites with resolved hosts,
     * or uses to drop the element.
     */
    private static final String RESULT_ATTR = "result";

    private static final String SMGT_OBJECT_IMPL_CLASS =
	"net.jalnero.smgt.datalayer.impl.SmgtObjectImpl";

    private static final int STATE_NONE     = 0;
    private static final int STATE_ONE      = 1;
    private static final int STATE_TWO      = 2;

    // generic factory to create base SmgtObject
    private static GenericFactory factory;
    static {
        // Maps all three tags to SmgtObjectImpl, which is what lets sendRouteConfigPpr cast every
        // container class of a created object to SmgtObjectImpl.
        Properties defProps = new Properties();
        defProps.setProperty(MAP_TAG, SMGT_OBJECT_IMPL_CLASS);
        defProps.setProperty(TEST_TAG, SMGT_OBJECT_IMPL_CLASS);
        defProps.setProperty(VARIABLE_TAG, SMGT_OBJECT_IMPL_CLASS);
	factory = GenericFactory.eINSTANCE.getFactory(
             new SmgtXmlMapping(MAP_TAG, defProps));
    }

    private static LogWriter infoLog = LogWriter.getLogWriter(
	 "DCImpl", (byte) 10);
    private static LogWriter warnLog = LogWriter.getLogWriter(
	 "DCImpl", (byte) 40);
    private static LogWriter errorLog = LogWriter.getLogWriter(
	 "DCImpl", (byte) 50);

    /**
     * Local host name shared by every instance and placed into the client identity sent at
     * registration.
     */
    private static String hostName;
    static {
	try {
	    hostName = InetAddress.getLocalHost().getHostName();
	} catch (UnknownHostException uhe) {
	    // Falls back to the host id from UniStd when the local host name cannot be looked up.
	    hostName = UniStd.getHostid();
	}
    }

    private ORB orb;
    private POA rootPoa;

    /**
     * Source of configuration (server list, timeouts, retry interval) and target of statistics
     * counters and peer up/down notifications.
     */
    private DiameterRouterDriver router;

    /**
     * Identity passed to server.register; the constructor fills it with either ClientInfo or
     * JsrcInfo depending on session recovery.
     */
    private DiameterClientId clientId;
    private String deviceName;
    private String serverList;
    /**
     * Host and realm reported by a server whose address is one of this machine's own addresses;
     * the serverInstances comparator sorts that server first while its ratio is positive.
     */
    private String localHost;    
    private String localRealm;

    /**
     * Destination host and realm placed into outgoing PPR, ASR and SRQ messages; set once from the
     * first active peer report when session recovery is off, and left null until then.
     */
    private String destHost;
    private String destRealm;

    private PooledExecutor executor;

    /**
     * Idle timeout in seconds; sent to each server at registration and halved to give the
     * keep-alive period.
     */
    private int timeoutSeconds;
    /**
     * Number of servers whose peer ratio is currently positive; its transitions to and from zero
     * fire router.initialize and router.onPeersDown.
     */
    private int activePeerCount;

    /**
     * receiveMessage drops incoming requests while this is false; start sets it last and stop
     * clears it first.
     */
    private boolean listening;
    private Map pendingJobs;
    private Set unreachableHosts;
    private Map resolvedHosts;
    /**
     * Sorted by the comparator below rather than by string order, so iteration order is the server
     * preference order used by selectServer.
     */
    private Map serverInstances;
    private Map peerRealms;
    private Map connectionTimes;

    /**
     * Timer handles for the periodic jobs; kept so they can be cancelled before rescheduling and
     * on stop, and null when no job is scheduled.
     */
    private TimerJob keepAliveJob;
    private Runnable keepAliveTask;

    private TimerJob retryJob;
    private Runnable retryTask;

    private void initialize() {
        clientId = new DiameterClientId();
        timeoutSeconds = 60;
        activePeerCount = 0;

        listening = false;

        // map for registered requests. key is message id, value is
	// MessageTimeoutJob.
	pendingJobs = new HashMap();

	// set for unreachable server hosts.
        unreachableHosts = new HashSet();

	// map for the resolved host names.
	// key is hostName, value is the resolved hostIP.
	resolvedHosts = new HashMap();

	// map for (server-host, server-realm) pairs. key is
	// "hostIP:hostRealm/connectionState", value is DiameterServer.
	serverInstances = new TreeMap(new Comparator() {
            // Parses each key "host:realm/ratio" and orders a local-host, local-realm entry with a
            // positive ratio first, then the rest by ratio from high to low. For example
            // "hA:rA/0.5" against "hB:rB/1.0", with neither local, gives w1 0.5 below w2 1.0 and
            // returns 1, so hB sorts first. Because it never returns 0, key lookups never match an
            // existing entry; the class instead finds entries by scanning and removes them through
            // an iterator or values().
            public final int compare(Object o1, Object o2) {
                float w1 = 0, w2 = 0;
                String h1, h2, r1, r2, mapKey;

                mapKey = (String)o1;
                int sx = mapKey.lastIndexOf(SLASH);
                String keyPart = sx >= 0 ? mapKey.substring(0, sx) : mapKey;
                int ix = keyPart.indexOf(COLON);
                h1 = ix >= 0 ? keyPart.substring(0, ix) : keyPart;
                // A key with no colon, or a colon as its last character, gets realm "none", which
                // matches the parsing used in findServer and selectServer.
                r1 = ix >= 0 && ix < keyPart.length() - 1 ?
                       keyPart.substring(ix + 1) : "none";
                keyPart = null;
                // Requires the slash past position 0 and before the end; otherwise the ratio stays
                // null and counts as 0.
                if (sx > 0 && sx < mapKey.length() - 1)
                    keyPart = mapKey.substring(sx + 1);
                try {
                    // An unparsable ratio leaves the weight at 0 instead of failing the
                    // comparison.
                    w1 = keyPart != null ? Float.parseFloat(keyPart) : 0;
                } catch(NumberFormatException nue) {}

                mapKey = (String)o2;
                sx = mapKey.lastIndexOf(SLASH);
                keyPart = sx >= 0 ? mapKey.substring(0, sx) : mapKey;
                ix = keyPart.indexOf(COLON);
                h2 = ix >= 0 ? keyPart.substring(0, ix) : keyPart;
                r2 = ix >= 0 && ix < keyPart.length() - 1 ?
                       keyPart.substring(ix + 1) : "none";
                keyPart = null;
                if (sx > 0 && sx < mapKey.length() - 1)
                    keyPart = mapKey.substring(sx + 1);
                try {
                    w2 = keyPart != null ? Float.parseFloat(keyPart) : 0;
                } catch(NumberFormatException nue) {}

                // Checked for o1 before o2, so when both keys are the active local server o1 wins;
                // a local server with ratio 0 gets no preference.
                if (h1.equals(localHost) && r1.equals(localRealm) && w1 > 0)
                    return -1;
                else if (h2.equals(localHost) && r2.equals(localRealm) && w2 > 0)
                    return 1;
                // Equal ratios return -1, so among ties the key being compared sorts ahead.
                return w1 >= w2 ? -1 : 1;
            }

            public final boolean equals(Object o) {
                if (!(o instanceof Comparator)) return false;
                return equals(o);
	    }
        });

	// map for "hostIP:hostRealm" and their peer instances.
	peerRealms = new HashMap();

	// map for "hostIP:hostRealm" and connection time string.
	connectionTimes = new HashMap();

	// handles keep-alive.
	keepAliveJob = null;
	// Pings every registered server under the instance lock and collects the ones that throw. They
	// are removed only after the loop because removeServer deletes from serverInstances, which
	// would break the iterator still walking that map.
	keepAliveTask = new Runnable() {
            public final void run() {
                List failures = null; // server failure hosts
                String status, failedServer, key, host, realm;
                DiameterServer server;
                int ix;

                synchronized (DiameterClientImpl.this) {
                    Iterator iter = serverInstances.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        key = (String)entry.getKey();
                        server = (DiameterServer)entry.getValue();
                        if (infoLog.isActive()) {
                            infoLog.println(
                            new StringBuffer("sending a keep-alive to the " +
			    "server running on '").append(key).append("' for " +
			    "client[").append(deviceName).append("]." ) 
                                                              .toString());
                        }
                        try {
                            // Passes this servant's object reference so the server can tell which
                            // client the keep-alive comes from.
                            server.ping(DiameterClientImpl.this._this());
                        } catch (Exception e) {
                            failedServer = key;
                            // Splits the failed key back into host and realm, using the same rules
                            // as the comparator, because removeServer needs them to find the peer
                            // and time entries.
                            ix = failedServer.lastIndexOf(SLASH);
                            status = ix >= 0 ?
                                       failedServer.substring(0, ix) :
                                       failedServer;
                            ix = status.indexOf(COLON);
                            host = ix >= 0 ? status.substring(0, ix) : status;
                            realm = ix >= 0 && ix < status.length() - 1 ?
                                               status.substring(ix + 1) :
                                               "none";

                            warnLog.println(
                            new StringBuffer("exception caught while sending "+
                            "a keep-alive to the server running on '")
                                            .append(host).append(COLON)
                                            .append(realm).append("' for "+
					    "client[").append(deviceName).
                                                                  append("]: ").
                                                                  toString(), e);
                            if (failures == null) {
                                failures = new ArrayList();
                            }
                            failures.add(new ServerEntry(server, host, realm));
                        }
                    }
                }
                if (failures != null) {
                    Iterator iter = failures.iterator();
                    while (iter.hasNext()) {
                        ServerEntry se = (ServerEntry)iter.next();
                        removeServer(se.server, se.host, se.realm);
                    }
                }
            }
        };

	// handles registration retries.
	retryJob = null;
	// Tries registration again for every host in unreachableHosts; each success removes the host
	// and, once the set is empty, registerToServer cancels this job.
	retryTask = new Runnable() {
            public final void run() {
                synchronized (DiameterClientImpl.this) {
                    // iterate over a copy since a successful registration
                    // removes the host from the set.
                    Iterator iter = new ArrayList(unreachableHosts).iterator();
                    while (iter.hasNext()) {
                        String serverHost = (String)iter.next();
                        if (infoLog.isActive()) {
                            infoLog.println(
			    new StringBuffer("retry registering to the " +
			    "server running on '").append(serverHost).
                                                                  append("' for " +
					    "client[").append(deviceName).
                                                                  append("].").
                                                                  toString());
                        }
                        registerToServer(serverHost);
                    }
                }
            }
        };
    }

    /**
     * Looks up the ORB and root POA from the component registry, activates this servant, builds
     * the client identity and calls start. Any exception is only logged, so the constructor
     * returns even when the client did not start.
     */
    public DiameterClientImpl(DiameterRouterDriver router) {
	initialize();
        try {
            orb = (ORB)Main.theComponentRegistry.get("CORBA.orb");
            rootPoa = (POA)Main.theComponentRegistry.get("CORBA.RootPOA");
            rootPoa.activate_object(this);

	    this.router = router;
	    deviceName = router.getRouterName();
            // With session recovery the identity carries the device name; without it, it carries
            // the driver's name and type; both include the local host name.
            if (router.isSessionRecoveryEnabled()) {
                clientId.client(new ClientInfo(deviceName, hostName));
            } else {
                clientId.jsrc(new JsrcInfo(router.getJsrcName(),
                                           router.getJsrcType(),
                                           hostName));
            }
            // Runs the timer jobs for keep-alive and retries; the LinkedQueue is unbounded, so
            // queued runs are not rejected.
            executor = new PooledExecutor(new LinkedQueue());
            start();
        } catch(Exception e) {
            errorLog.println(new StringBuffer(
	    "instantiating diameter client for device[").append(deviceName).
						 append("] failed due to: ").
                                                 toString(), e);
        }
    }

    /**
     * Registers with every comma-separated address in the driver name, e.g. "hA,hB" calls
     * registerToServer("hA") then ("hB"). Addresses that fail land in unreachableHosts and get a
     * retry job; keep-alive is scheduled regardless, and only then is listening turned on.
     */
    public synchronized void start() {
	if (infoLog.isActive()) {
            infoLog.println(
            new StringBuffer("starting the diameter client for " +
	    "device[").append(deviceName).append("]...").toString());
        }

	// Read before registering because registerToServer sends this value to each server and
	// scheduleKeepAlive derives its period from it.
	timeoutSeconds = router.getIdleTimeout();

        serverList = router.getDriverName();
        String[] token = serverList.split(",");
        for (int i=0; i<token.length; i++)
            registerToServer(token[i]);
	if (!unreachableHosts.isEmpty())
	    scheduleRetry();
        scheduleKeepAlive();

	listening = true;
    }

    /**
     * Cancels both timer jobs, stops and drops every pending request timeout, and clears all
     * server, peer and host state, so a following start begins from scratch. destHost and
     * destRealm are not cleared here.
     */
    public synchronized void stop() {
	if (infoLog.isActive()) {
            infoLog.println(
            new StringBuffer("stopping the diameter client for " +
	    "device[").append(deviceName).append("]...").toString());
        }

	listening = false;

        if (keepAliveJob != null) {
            keepAliveJob.cancel();
	    keepAliveJob = null;
	}

        if (retryJob != null) {
            retryJob.cancel();
	    retryJob = null;
	}

        // pendingJobs has its own lock because sendRequest and removeJob use it without holding
        // the instance monitor.
        synchronized (pendingJobs) {
            Iterator iter = pendingJobs.values().iterator();
            while (iter.hasNext()) {
                MessageTimeoutJob mtj = (MessageTimeoutJob)iter.next();
                mtj.stop();
                iter.remove();
            }
        }

	resolvedHosts.clear();
	serverInstances.clear();
	peerRealms.clear();
	connectionTimes.clear();
	unreachableHosts.clear();
	activePeerCount = 0;
    }

    /**
     * Not synchronized itself; stop and start each take the instance lock separately, so other
     * synchronized calls can run between them.
     */
    public void restart() {
        stop();
        start();
    }

    public DiameterRouterDriver getRouter() {
        return router;
    }

    /**
     * Drops a server after a failed ping, reply or request: deletes its map entries, updates the
     * active-peer count, and queues its host for re-registration.
     */
    private final synchronized void removeServer(
            DiameterServer server, String host, String realm) {

	if (infoLog.isActive()) {
            infoLog.println(new StringBuffer("removing '").append(host).
			     append(COLON).append(realm).
			     append("' from the active server maps.").
			     toString());
        }
	// Removes by value because the comparator never matches a key; this deletes the first entry
	// holding this server reference.
	serverInstances.values().remove(server);
        HostRealm[] peers = (HostRealm[])peerRealms.remove(
                        new StringBuffer().append(host).append(COLON).
				           append(realm).toString());
	// The count only goes down when a non-empty peer list was recorded for this host and realm;
	// reaching zero tells the router that peers are down.
	if (peers != null && peers.length > 0) {
            activePeerCount--;
            if (activePeerCount == 0)
                router.onPeersDown();
        }
	connectionTimes.remove(new StringBuffer().append(host).append(COLON).
		                                  append(realm).toString());
	// The host added is the one the server reported at registration, and the retry task later
	// passes it to registerToServer as the address.
	unreachableHosts.add(host);
	if (retryJob == null)
	    scheduleRetry();
    }

    /**
     * Registers with the server at the given address, records where it resolved, and adds it to
     * serverInstances with ratio 0 so it is not chosen until a connection-state report raises the
     * ratio. Any failure marks the address unreachable for the retry job.
     */
    public synchronized void registerToServer(String serverAddress) {
        if (infoLog.isActive()) {
            infoLog.println(new StringBuffer(
	    "registering to diameter server '").append(serverAddress).
						 append("' for device[").
						 append(deviceName).
						 append("].").toString());
        }

        try {
            // For address "hA" this builds "corbaloc::hA:8806/DS".
            String serverUrl = new StringBuffer("corbaloc::").append(serverAddress).
                                                             append(":8806/DS").
                                                             toString();
            DiameterServer server = DiameterServerHelper.narrow(
                                     orb.string_to_object(serverUrl));

            // The server returns the host and realm it identifies itself by; these, not the
            // address, form the serverInstances key.
            HostRealm hostRealm = server.register(_this(), clientId, timeoutSeconds);
            // Address-to-host mapping used by sendRouteConfigPpr to rewrite test result addresses.
            resolvedHosts.put(serverAddress, hostRealm.host);
            // An exception from this lookup reaches the same catch as a failed registration, even
            // though register has already succeeded.
            if (HostUtil.getLocalAddresses().contains(
                         InetAddress.getByName(serverAddress))) {
                localHost = hostRealm.host;
                localRealm = hostRealm.realm;
            }
            // The key ends in "/0", e.g. "hA:rA/0"; since the comparator never matches keys,
            // registering the same server again adds a second entry.
            serverInstances.put(
	    new StringBuffer().append(hostRealm.host).append(COLON).
			       append(hostRealm.realm).append(SLASH).
			       append(0).
			       toString(), server);

	    // Once the last unreachable host registers, the retry job is no longer needed and is
	    // cancelled.
	    if (unreachableHosts.contains(serverAddress)) {
                unreachableHosts.remove(serverAddress);
                if (unreachableHosts.isEmpty()) {
                    if (retryJob != null) {
                        retryJob.cancel();
                        retryJob = null;
                    }
                }
	    }
        } catch(Exception e) {
            warnLog.println(new StringBuffer(
	    "registration rejected due to ").append(e).
				            append(". Will retry the " +
					    "registration.").
				            toString(), e);
	    // start schedules a retry if this set is non-empty; under the retry task the job simply
	    // stays running.
	    unreachableHosts.add(serverAddress);
        }
    }

    /**
     * Replaces any existing keep-alive job; the first ping runs at once and then every half idle
     * timeout, e.g. 60 seconds gives a 30000 ms period.
     */
    private final synchronized void scheduleKeepAlive() {
        if (keepAliveJob != null)
	    keepAliveJob.cancel();

        keepAliveJob = new TimerJob(executor, keepAliveTask);
        Main.getSystemTimer().schedule(
                    keepAliveJob, 0L,
                       timeoutSeconds * 1000L/2);
    }

    private final synchronized void scheduleRetry() {
        if (retryJob != null)
	    retryJob.cancel();

        // Both the first delay and the period are the driver's retry count taken as seconds, e.g.
        // 5 gives 5000 ms.
        retryJob = new TimerJob(executor, retryTask);
        int retry = router.getRetryCount();
        Main.getSystemTimer().schedule(retryJob, retry * 1000L, retry * 1000L);
    }

    /**
     * Scans all entries and parses each key because the comparator cannot find keys; returns the
     * first server with a matching host and realm whatever its ratio, or null.
     */
    private final synchronized DiameterServer findServer(String host, String realm) {
        Iterator iter = serverInstances.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            int ix = key.lastIndexOf(SLASH);
            String k = ix < 0 ? key : key.substring(0, ix);
            ix = k.indexOf(COLON);
            String h = ix < 0 ? k: k.substring(0, ix);
            String r = ix >= 0 && ix < k.length() - 1 ?
                              k.substring(ix + 1) : "none";
            if (h.equals(host) && r.equals(realm)) {
                return (DiameterServer)entry.getValue();
            }
        }
        return null;
    }

    /** The name AAASolicitedJob sends its answers under; see sendReply. */
    boolean sendAnswer(DiameterServer server, String host, String realm, String correlationId, Message answer) {
        return sendReply(server, host, realm, correlationId, answer);
    }

    /**
     * Returns true only when receiveComplete succeeds. An unknown message id is only logged, while
     * any other exception is treated as a dead server and removes it.
     */
    boolean sendReply(DiameterServer server, String host, String realm,
		      String correlationId, Message replyMessage) {
	try {
            server.receiveComplete(correlationId, replyMessage);
	    return true;
        } catch(UnknownMessageId ume) {
	    errorLog.println(
	    new StringBuffer("cannot send the reply for message[").
						 append(correlationId).
						 append("] due to: ").
						 append(ume).toString());
        } catch(Exception e) {
	    warnLog.println("exception caught while sending a reply: ", e);
	    removeServer(server, host, realm);
        }
	return false;
    }

    /**
     * Entry point for requests pushed by a server. It ignores them while not listening, finds the
     * sending server, decodes the AVPs, answers unsupported commands with an error, and hands the
     * rest to a dispatcher.
     */
    public void receiveMessage(
		    String correlationId,
		    HostRealm fromWhom,
		    Message message) {
	if (!listening) {
            if (infoLog.isActive()) {
                infoLog.println(new StringBuffer(
		"diameter client for device[").append(deviceName).
					      append("] is not listening " +
				              "to 'receiveMessage'.").
					      toString());
            }
	    return;
	}

	// Keeps the low 24 bits as the command code and drops the flag byte, e.g. 0x80000109 &
	// 0xFFFFFF gives 0x109, which is 265.
	int commandCode = message.commandFlagsAndCode & 0xFFFFFF;

	if (infoLog.isActive()) {
            infoLog.println(new StringBuffer(
			 "received a(n) ").append(commandName(commandCode)).
		         append(" request from '").append(fromWhom.host).
		         append(COLON).append(fromWhom.realm).
                         append("' for device[").append(deviceName).
		         append("]: ").append(correlationId).toString());
        }

	// get server instance.
	DiameterServer diaserver = findServer(fromWhom.host, fromWhom.realm);
        // A request from a host and realm with no registered server is dropped without any reply.
        if (diaserver == null) {
	    errorLog.println(
	    new StringBuffer("cannot find the diameter server running on '").
						     append(fromWhom.host).
						     append(COLON).
						     append(fromWhom.realm).
						     append("'.").toString());
	    return;
        }

	Map avps = AVPCodec.decode(message.avps);

	// if this is not an unsolicited request, return command-unsupported error.
        if (commandCode != 265 && commandCode != 271 && 
	    commandCode != 275 && commandCode != 277) {
	    warnLog.println(new StringBuffer("sending a 'command-unsupported' " +
	    "reply: ").append(correlationId).toString());

	    Message replyMessage = SolicitedReplyFactory.getInstance().
				createErrorReply(message, avps,
    3001, null);
	    sendReply(diaserver, fromWhom.host, fromWhom.realm,
		      correlationId, replyMessage);
	    return;
	}

        try {
            // Session recovery routes requests to AaaMessageHandler, otherwise to
            // MessageDispatcher; exceptions from either are only logged, and no reply is sent from
            // here.
            if (router.isSessionRecoveryEnabled())
	       AaaMessageHandler.getInstance().dispatch(
	              router, diaserver, fromWhom.host, fromWhom.realm,
	              correlationId, message, commandCode, avps);
            else
                MessageDispatcher.getInstance().dispatchMessage(
                        router, diaserver, fromWhom.host, fromWhom.realm,
                        correlationId, message, commandCode, avps);
        } catch(Exception e) {
	    warnLog.println("exception caught while handling an incoming request: ", e);
        }
    }

    /**
     * Callback for a reply to a request this client sent: removes the pending job, which also
     * stops its timeout, and hands the reply to its handler. An unknown id is thrown back to the
     * server.
     */
    public void sendComplete(String correlationId, Message replyMessage)
		   		throws UnknownMessageId {
	if (infoLog.isActive()) {
            infoLog.println(new StringBuffer(
	    "device[").append(deviceName).
	               append("] received a sendComplete reply for ").
	               append(correlationId).toString());
	}

	BaseReplyHandler proxy = removeJob(correlationId);
	if (proxy == null) {
	    warnLog.println(
	    new StringBuffer("unknown message id from 'sendComplete': ").
			     append(correlationId).toString());
	    throw new UnknownMessageId(
                new StringBuffer("unknown message id: ").
	                       append(correlationId).toString());
	}

	proxy.handleReply(replyMessage);
    }

    /**
     * Callback for a failed request: removes the pending job the same way, counts a message error,
     * and passes the error text to the handler.
     */
    public void sendFailed(
                String correlationId, String errorMessage)
		   		throws UnknownMessageId {
	if (infoLog.isActive()) {
            infoLog.println(new StringBuffer(
	    "device[").append(deviceName).
	               append("] received a sendFailed reply for ").
	               append(correlationId).toString());
	}

	BaseReplyHandler proxy = removeJob(correlationId);
	if (proxy == null) {
	    warnLog.println(
	    new StringBuffer("unknown message id from 'sendFailed': ").
			     append(correlationId).toString());
	    throw new UnknownMessageId(
                new StringBuffer("unknown message id: ").
	                       append(correlationId).toString());
	}
	router.incrementNumberMsgErrors();

	proxy.handleError(errorMessage, false);
    }

    /**
     * Handles a server's report of its peer connections. It recomputes the active/total ratio,
     * re-keys the server with it, adjusts activePeerCount, records the time and peer list, and
     * then either notifies the router of peers up/down or sends route-config PPRs to newly seen
     * peers.
     */
    public synchronized void connectionStateChanged(
			HostRealm originator, int nTotalPeers,
			int nActivePeers, HostRealm[] activePeers) {
	if (infoLog.isActive()) {
            infoLog.println(new StringBuffer(
	    "device[").append(deviceName).append("] received a connection " +
	    "state changed from '").append(originator.host).
	    append(COLON).append(originator.realm).
	    append("': [number of configured peers: ").append(nTotalPeers).
	    append(", number of active peers: ").append(nActivePeers).
	    append(']').toString());
	}

	DiameterServer svr = null;
        // Stays 0 unless this report moves the first server up or the last server down.
        int trigger = 0; // 0: none, 1: peer up, 2: peer down

	// Stays -1 when the ratio did not change, which skips re-inserting the entry below.
	float curRatio = -1;  // current connected/available peer ratio.

	// update the peer connection status of this originator.
	Iterator iter = serverInstances.entrySet().iterator();
	while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            int sx = key.lastIndexOf(SLASH);
            String k = sx < 0 ? key : key.substring(0, sx);
            int ix = k.indexOf(COLON);
            String h = ix < 0 ? k: k.substring(0, ix);
            String r = ix >= 0 && ix < k.length() - 1 ?
                              k.substring(ix + 1) : "none";
            if (h.equals(originator.host) && r.equals(originator.realm)) {
                svr = (DiameterServer)entry.getValue();

		// [10.33.54.37:10.33.54.37/0, 10.33.55.71:10.33.55.71/0, 10.33.55.71:10.33.55.71/1]

		// get prev connection state.
		float pr = 0;
		if (sx >= 0 && sx < key.length() - 1) {
		    try {
                    pr = Float.parseFloat(key.substring(sx + 1));
		    } catch(NumberFormatException nfe) {}
		}

		float current = 0;
		// Zero configured peers gives ratio 0 rather than dividing by zero.
		if (nTotalPeers == 0)
		    current = 0;
		else {
		    // E.g. 2 active of 3 configured gives 0.6666667.
		    current = (float)nActivePeers/(float)nTotalPeers;
		}

		if (current != pr) {
                    if (infoLog.isActive()) {
                        infoLog.println(new StringBuffer(
			"peer connection ratio on '").
					append(originator.host).
					append(COLON).
					append(originator.realm).
					append("' has been changed from ").
					append(pr).append(" to ").
					append(current).toString());
		    }

		    // Counts a server going from no active peers to some. The router is triggered only
		    // when it is the first such server, e.g. count 0, previous 0, current 0.5 gives
		    // trigger 1 and count 1.
		    if (current > 0 && pr == 0) {
			if (activePeerCount == 0) {
			    if (infoLog.isActive()) {
                                infoLog.println("triggering peer connection up");
                            }
			    trigger = 1;
			}
                        activePeerCount++;
		    } else if (current == 0 && pr > 0) {
			// A server dropping to no active peers lowers the count, and reaching 0 triggers
			// peers-down.
			activePeerCount--;
			if (activePeerCount == 0) {
			    if (infoLog.isActive()) {
                                infoLog.println("triggering peer connection down");
                            }
			    trigger = 2;
			}
		    }

                    curRatio = current;
                    // The ratio is part of the key, so the entry is removed here and re-inserted
                    // below with the new ratio, which also re-sorts it for selectServer.
                    iter.remove();
		}

		// Only the first entry matching this host and realm is considered.
		break; // exit while-loop.
            }
        }

	if (svr == null) {
	    errorLog.println(
	    new StringBuffer("cannot find the diameter server instance: ").
						   	     append(originator.host).
						   	     append(COLON).
						   	     append(originator.realm).
						   	     toString());
            return;
        }

	if (curRatio >= 0) {
	    // Float.toString gives keys such as "hA:rA/0.5" or "hA:rA/1.0", which the comparator and
	    // selectServer parse back.
	    serverInstances.put(
	    new StringBuffer().append(originator.host).append(COLON).
					       append(originator.realm).
					       append('/').append(curRatio).
					       toString(), svr);
	}

	String key = new StringBuffer().append(originator.host).append(COLON).
					append(originator.realm).toString();

	// update timestamp.
	connectionTimes.put(key, new Date().toString());

        // The previous peer list is taken before it is replaced so the new list can be compared
        // against it.
        HostRealm[] prevPeerRealms = (HostRealm[])peerRealms.remove(key);
        peerRealms.put(key, activePeers);

        if (!router.isSessionRecoveryEnabled()) {
            // Set only while both are null, so later reports and stop do not change the
            // destination once chosen.
            if (destHost == null && destRealm == null &&
                activePeers != null && activePeers.length > 0) {
                destHost = activePeers[0].host;
                destRealm = activePeers[0].realm;
                if (infoLog.isActive()) {
                    infoLog.println(
                    new StringBuffer("destination-host for ISE driver[").
                         append(router.getRouterName()).append("]: ").
                         append(destHost).append(", destination-realm: ").
                         append(destRealm).toString());
                }
            }
            if (trigger == 1)
                router.initialize();
            else if (trigger == 2)
	        router.onPeersDown();
        } else {
	    // now, send route-config PPR's to newly discovered peers only.
	    List peers = null;
	    // A previous list exists, so only peers not already in it get a route-config PPR.
	    if (prevPeerRealms != null) {
	        for (int i = 0; i < activePeers.length; i++) {
		    if (infoLog.isActive()) {
                        infoLog.println(
			new StringBuffer("current active peer host[").
							     append(activePeers[i].host).
							     append("], realm[").
							     append(activePeers[i].realm).
							     append("].").toString());
		    }

		    boolean newPeer = true;
		    for (int j = 0; j < prevPeerRealms.length; j++) {
		        if (infoLog.isActive()) {
                            infoLog.println(
			    new StringBuffer("previously active peer host[").
							     append(prevPeerRealms[j].host).
							     append("], realm[").
							     append(prevPeerRealms[j].realm).
							     append("].").toString());
		        }

                        // Two peers match when host and realm are each both null or equal.
                        if (((activePeers[i].host == null && (prevPeerRealms[j].host == null))
                             || (activePeers[i].host != null &&
                                 (activePeers[i].host).equals(prevPeerRealms[j].host)))
                            && ((activePeers[i].realm == null && prevPeerRealms[j].realm == null)
                                || (activePeers[i].realm != null &&
                                    (activePeers[i].realm).equals(prevPeerRealms[j].realm)))) {
                            newPeer = false;
                            break;
                        }
                    }
		    if (newPeer) {
                        if (infoLog.isActive()) {
                            infoLog.println(
                            new StringBuffer("new active peer: host[").
                                             append(activePeers[i].host).append("], realm[").
                                             append(activePeers[i].realm).append("].").
                                             toString());
                        }

                        if (peers == null) {
                            peers = new ArrayList();
                        }
                        peers.add(activePeers[i]);
                    }
                }
            } else {
                // No previous list for this server, e.g. the first report after registering or
                // after removeServer, so every active peer gets a route-config PPR.
                peers = Arrays.asList(activePeers);
            }

            if (peers != null) {
                iter = peers.iterator();
                while (iter.hasNext()) {
                    HostRealm hostRealm = (HostRealm)iter.next();
                    sendRouteConfigPpr(svr, originator.host, originator.realm,
                               hostRealm.host, hostRealm.realm);
                }
            }
	}
    }

    /**
     * Sends one outgoing request through the given server and returns true only if sendMessage
     * returned. The timeout job is stored under the handler's description before sending, so a
     * sendComplete that arrives first still finds it. On any failure the job is removed, and a
     * non-protocol exception also removes the server.
     */
    private final boolean sendRequest(DiameterServer server,
						    String originatorHost,
						    String originatorRealm,
				    BaseReplyHandler proxy) {
	try {
            MessageTimeoutJob tj = new MessageTimeoutJob(this, proxy);
                synchronized (pendingJobs) {
                    pendingJobs.put(proxy.getDescription(), tj);
                }
                // Timeout length comes from the driver's PPR timeout in seconds.
                tj.schedule(router.getPprTimeoutSeconds() * 1000L);
                
                server.sendMessage(_this(), proxy.getMessage(), 
				               proxy.getDescription());
                if (infoLog.isActive()) {
                    infoLog.println(new StringBuffer("message[").
	            append(proxy.getDescription()).append("] ").
                    append("sent to server: ").append(originatorHost).
                    append(COLON).append(originatorRealm).toString());
		}

	    return true;	
        } catch (UnknownDestination ude) {
	    removeJob(proxy.getDescription());
	    errorLog.println(new StringBuffer(
		"device[").append(deviceName).
		    		   append("] is rejected by the server on '").
						   append(originatorHost).
						   append(COLON).
						   append(originatorRealm).
						   append("': ").append(ude).
						   toString());
        } catch (Exception e) {
	    removeJob(proxy.getDescription());
	    warnLog.println(new StringBuffer(
	    "exception caught while sending an outgoing " +
	    "request to server '").
		 append(originatorHost).
		 append(COLON).append(originatorRealm).
		 append("' for device[").append(deviceName).
		 append("]: ").toString(), e);
	    removeServer(server, originatorHost, originatorRealm);
        } finally {
	    // increment statistics related to the number of messages sent.
	    router.incrementNumberMsgSent();
	    // Runs whether the send succeeded or not: every call counts a sent message, and reply type
	    // 1 counts a discard, 2 a PPR install and 0 an ASR error.
	    if (proxy.getReplyType() == 1) {
		router.incrementNumberDiscards();
	    } else if(proxy.getReplyType() == 2) {
		router.incrementNumberPprInstalls();
	    } else if(proxy.getReplyType() == 0) {
	        router.incrementNumberAsrErrors();
	    }
        }
	return false;
    }

    /**
     * Takes the timeout job for a correlation id out of pendingJobs, stops it and returns its
     * handler, or null when no job is registered under that id; sendComplete and sendFailed rely
     * on the null to reject unknown ids.
     */
    BaseReplyHandler removeJob(String correlationId) {
        if (infoLog.isActive()) {
            infoLog.println(new StringBuffer("removing an unsolicited " +
	    "request for device[").append(deviceName).
	                           append("] from the job queue: ").
				   append(correlationId).toString());
	}

	MessageTimeoutJob tj = null;
	synchronized (pendingJobs) {
            tj = (MessageTimeoutJob)pendingJobs.remove(correlationId);
	}

	if (tj == null) {
	    warnLog.println(
	    new StringBuffer("cannot find the job from the queue: ").
			     append(correlationId).
			     toString());
	    return null;
	}

	BaseReplyHandler proxy = tj.getRouterInterface();

	// all set. clean up job info.
	tj.stop();

	if (infoLog.isActive()) {
	    infoLog.println(
	    new StringBuffer("job removed: ").append(correlationId)
					     .toString());
	}
	return proxy;
    }

    /**
     * Resends route-config PPRs for every server with a recorded peer list, one per active peer,
     * skipping servers that are no longer registered.
     */
    public synchronized void sendRouteConfigs() {
	String address = null;
	String realm = null;

        Iterator iter = peerRealms.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
	    String key = (String)entry.getKey();
	    // peerRealms keys are "host:realm" with no ratio part, so only the colon is split.
	    int ix = key.indexOf(COLON);
	    address = ix < 0 ? key: key.substring(0, ix);
            realm = ix >= 0 && ix < key.length() - 1 ?
                       key.substring(ix + 1) : "none";

            DiameterServer server = findServer(address, realm);
            if (server == null) {
                errorLog.println(new StringBuffer("cannot find the diameter server instance: ").
    						   append(key).
    						   toString());
		continue;
            }
		
	    HostRealm[] activePeers = (HostRealm[])entry.getValue();
            for (int i=0; i<activePeers.length; i++) {
	        sendRouteConfigPpr(server, address, realm,
			   activePeers[i].host, activePeers[i].realm);
	    }
        }		
    }

    /**
     * Builds a route-config object from the local host, rewrites its test results, wraps it in a
     * PPR for the new peer and sends it through sendRequest. The deactivation counter goes up on
     * every call, including aborted ones.
     */
    private final boolean sendRouteConfigPpr(DiameterServer server,
				             String originatorHost,
						    String originatorRealm,
			     String newHost, String newRealm) {
	router.incrementNumberDeactivations();

	// For every <test> element, the result attribute has the form
	// "key:address[,address...]". Each address is replaced by the host
	// it was resolved to at registration; unknown addresses are dropped
	// and the element is removed if none is left.

	try {
	    String localhost = router.getLocalHost();

	    SmgtObject object = factory.createSmgtObject(localhost);
	    Iterator iter = object.getContainerClasses().iterator();
	    while (iter.hasNext()) {
		SmgtObjectImpl container = (SmgtObjectImpl)iter.next();
		String tag = container.getTag();

		if (TEST_TAG.equals(tag)) {
		    String result = container.getAttributeFirstValue(RESULT_ATTR);
		    int ix = result == null ? -1 : result.indexOf(COLON);
		    // A result that is null, has no colon, starts with one or ends with one aborts the
		    // whole PPR.
		    if (result == null || ix <= 0 || ix == result.length() - 1) {
			errorLog.println(new StringBuffer(
			"route-config PPR is aborted due to invalid result value: ").
			                     append(result).toString());
			return false;
		    }

		    String key = result.substring(0, ix);
		    String s = result.substring(ix + 1);
		    // E.g. result "k:a1,a2" with only a1 resolved to h1 becomes "k:h1"; if neither
		    // resolves the element is removed.
		    String[] token = s.split(",");

		    StringBuffer sb = null;

		    // keep only the addresses with a resolved host.
		    synchronized (this) {
		        for(int i = 0; i < token.length; i++) {
                            String address = (String)resolvedHosts.get(token[i]);
                            if (address != null) {
                                // if matching address is found, keep this
                                // entry in the result.
                                if (sb == null) {
                                    sb = new StringBuffer();
                                } else {
                                    sb.append(",");
                                }
                                sb.append(address);
                            }
		        }
	            }

		    // remove the entire entry if the resulting value is empty.
		    if (sb == null) {
			iter.remove();
			continue;
		    }

		    container.setAttributeValue(RESULT_ATTR,
		      new StringBuffer().append(key).append(COLON)
			     .append(sb.toString()).toString());
		}
	    }

	    // now, send a PPR.
	    Message message = UnsolicitedMessageFactory.getInstance().createRouteConfigPpr(
                    originatorHost, originatorRealm, newHost, newRealm,
					object.toString());
            RouteConfigReplyHandler rch = new RouteConfigReplyHandler(message, router);

            if (infoLog.isActive()) {
		infoLog.println(
		new StringBuffer("nas-group[").append(deviceName).
						        append("] is about to send " +
					"a route-config PPR message: ").
						append(rch.getDescription()).
						toString());
	    }
            return sendRequest(server, originatorHost, originatorRealm, rch);
        } catch(Exception e) {
	    errorLog.println(
	    new StringBuffer("route-config PPR is aborted due to: ").
			      append(e.getMessage()).toString(), e);
	    return false;
        }
    }

    /**
     * Sends a policy PPR for a DiameterSession, or for a ServiceSession, whose DiameterSession is
     * reached through getPAP().getSap().getICC(). Any other object is rejected. The message uses
     * the selected server's host and realm as origin and destHost and destRealm, which are null
     * until a connection-state report sets them.
     */
    public boolean sendPolicyPpr(Object originator) {
        DiameterSession diaSession = null;
	ServiceSession svcSession = null;

	if (originator instanceof DiameterSession) {
	    diaSession = (DiameterSession)originator;
	} else if (originator instanceof ServiceSession) {
	    diaSession = (DiameterSession)((ServiceSession)originator).
					getPAP().getSap().getICC();
	    svcSession = (ServiceSession)originator;
	} else {
	    errorLog.println(new StringBuffer(
	    "unsupported key object received to push a PPR: ").
			      append(originator).toString());
	    return false;
	}

	// Null when no server is registered or the preferred server has no active peers.
	ServerEntry target = selectServer();
	if (target == null) {
            warnLog.println(new StringBuffer(
	    "no active server to forward a policy PPR: ").
			     append(diaSession.getSessionId()).toString());
	    return false;
	}

	Message message = UnsolicitedMessageFactory.getInstance().createServicePpr(diaSession,
					target.host, target.realm,
					destHost, destRealm, svcSession);
	PolicyPprMessage ppm = new PolicyPprMessage(message, originator, router);

	if (infoLog.isActive()) {
	    infoLog.println(
	    new StringBuffer("device[").append(deviceName).
						   append("] is about to send a policy PPR message: ").
						   append(ppm.getDescription()).
						   toString());
	}

        return sendRequest(target.server, target.host, target.realm, ppm);
    }

    /**
     * Sends an abort-session request for the session through the preferred server;
     * IllegalArgumentException from building the message aborts the send and returns false.
     */
    public boolean sendAsr(DiameterSession diaSession) {
        try {
            ServerEntry target = selectServer();
	    if (target == null) {
                warnLog.println(new StringBuffer(
	        "no active server to forward an ASR: ").
			         append(diaSession.getSessionId()).toString());
	        return false;
	    }

	    Message message =  UnsolicitedMessageFactory.getInstance().createAsr(diaSession,
					    target.host, target.realm,
					    destHost, destRealm);
        AsReplyHandler arh = new AsReplyHandler(message, diaSession, router);
	    
	    if (infoLog.isActive()) {
	        infoLog.println(
	        new StringBuffer("device[").append(deviceName).
							   append("] is about to send an ASR message: ").
							   append(arh.getDescription()).
							   toString());
	    }

            return sendRequest(target.server, target.host, target.realm, arh);
        } catch (IllegalArgumentException iae) {
	    errorLog.println(
	    new StringBuffer("ASR is aborted due to: ").
			      append(iae.getMessage()).toString());
	    return false;
        }
    }

    /**
     * Sends an SRQ through the preferred server. A null session id blocks the dispatcher's job
     * queue for this router before sending; the queue is unblocked here only when the send fails,
     * and stays blocked after a success.
     */
    public boolean sendSrq(int srqType, String sessionId) {
        try {
            ServerEntry target = selectServer();
	    if (target == null) {
                warnLog.println(new StringBuffer(
	        "no active server to forward an SRQ: ").
			         append(deviceName).toString());
	        return false;
	    }

	    Message message =  UnsolicitedMessageFactory.getInstance().createSrq(
					    sessionId,
					    target.host, target.realm,
					    destHost, destRealm,
					    srqType,
                                            router.getRouterAddress(),
                                            router.getRoutingInstanceName());
        SrReplyHandler srq = new SrReplyHandler(message, router);

	    if (infoLog.isActive()) {
	        infoLog.println(
	        new StringBuffer("device[").append(deviceName).
						   append("] is about to send an SRQ message: ").
						   append(srq.getDescription()).
						   toString());
	    }
            if (sessionId == null) {
                if (infoLog.isActive()) {
                    infoLog.println("blocking the solicited job queue");
                }
                MessageDispatcher.getInstance().blockJobQueue(router);
            }
            boolean f = sendRequest(target.server, target.host, target.realm, srq);
            if (!f && sessionId == null)
                MessageDispatcher.getInstance().unblockJobQueue(router);
            return f;
        } catch(IllegalArgumentException iae) {
	    errorLog.println(
	    new StringBuffer("SRQ is aborted due to: ").
			      append(iae.getMessage()).toString());
	    return false;
        }
    }

    public PooledExecutor getExecutor() {
        return executor;
    }


    /**
     * Names three command codes for log messages; any other code, including 277, is logged as its
     * number.
     */
    private final String commandName(int command) {
        switch(command) {
            case 265: return "AA";
            case 275: return "ST";
            case 271: return "AC";
            default:
                break;
	}

	return String.valueOf(command);
    }

    /**
     * Builds "host time, host time" from connectionTimes, dropping the realm; order follows
     * HashMap iteration and is unspecified.
     */
    public synchronized String getConnectionSummary() {
	// who -> last-connection-timestamp
	StringBuffer sb = new StringBuffer();

        Iterator iter = connectionTimes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            int ix = key.indexOf(COLON);
            String k = ix < 0 ? key: key.substring(0, ix);
            String connectionTime = (String)entry.getValue();
	    sb.append(k).append(" ").append(connectionTime);
	    if (iter.hasNext()) sb.append(", ");
        }
	return sb.toString();
    }

    /**
     * Builds "host [(h1, r1), (h2, r2)], host2 []" from peerRealms, dropping the realm from each
     * server key.
     */
    public synchronized String getPeerSummary() {
	// who -> [(host, realm), ...]
	StringBuffer sb = new StringBuffer();

        Iterator iter = peerRealms.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = (String)entry.getKey();
            int ix = key.indexOf(COLON);
            String k = ix < 0 ? key: key.substring(0, ix);
	    sb.append(k).append(" [");

	    HostRealm[] peerHostRealms = (HostRealm[])entry.getValue();
	    if (peerHostRealms != null) {
	        for(int i = 0; i < peerHostRealms.length; i++) {
	            sb.append("(")
	              .append(peerHostRealms[i].host)
	              .append(", ")
	              .append(peerHostRealms[i].realm)
	              .append(")");
		    if (i < peerHostRealms.length - 1) sb.append(", ");
	        }
	    }
	    sb.append("]");

	    if (iter.hasNext()) sb.append(", ");
        }
	return sb.toString();
    }

    /**
     * Picks the first entry of the sorted map, the active local server or else the highest ratio,
     * and returns it only when its ratio is positive; a top ratio of 0 means no server reports an
     * active peer.
     */
    synchronized ServerEntry selectServer() {
        if (serverInstances.isEmpty()) {
            return null;
        }

	// select the top item if its status > 0.
	Map.Entry entry = (Map.Entry)serverInstances.entrySet().iterator().next();
	String key = (String)entry.getKey();
	int ix = key.lastIndexOf(SLASH);
        float connectionRatio = 0;
        if (ix >= 0 && ix < key.length() - 1) {
            try {
                connectionRatio = Float.parseFloat(key.substring(ix + 1));
            } catch(NumberFormatException nue) {}
        }

	if (connectionRatio > 0) {
            ServerEntry se = new ServerEntry();
            // Safe because a positive ratio could only be parsed when a slash was found.
            String k = key.substring(0, ix);
            ix = k.indexOf(COLON);
            se.host = ix < 0 ? k: k.substring(0, ix);
            se.realm = ix >= 0 && ix < k.length() - 1 ?
                              k.substring(ix + 1) : "none";
            se.server = (DiameterServer)entry.getValue();
            return se;
        }

	// no active sites yet !
	return null;
    }

    /**
     * Pairs a server reference with the host and realm parsed from its key; returned by
     * selectServer and collected by the keep-alive task for removeServer.
     */
    private static class ServerEntry {
        DiameterServer server;
        String host, realm;

        ServerEntry() {}

        ServerEntry(DiameterServer server, String host, String realm) {
            this.server = server;
            this.host = host;
            this.realm = realm;
        }
    }
}

/*
 * Builds and maintains a group of RADIUS peers for one plugin from a Properties configuration, and
 * returns the listener when it is usable or null to disable it. init first calls loadConfig to
 * fill the fields. It then resolves the local address and ports through checkLocalSocket and
 * parsePorts, binds the sockets with createSockets, and turns each complete per-peer property
 * block into a RadiusPeer. Each peer is registered with both the subclass hook addPeer and the
 * shared RadiusPeerGroup. A later init call on the same instance acts as a reload: peers are
 * matched by remote address and are modified, created or removed, and any failure restores the
 * previous address and peer map. shutdown hands every peer in the group to removePeer, then
 * unregisters and stops the group.
 */
package net.jalnero.smgt.sae.plugin;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radius.RadiusPeerGroup;
import net.jalnero.smgt.sae.radius.RadiusSocket;

public abstract class RadiusPluginEventListener
    implements PluginEventListener
{
    /**
     * Static, so it is shared by every listener instance, and each loadConfig call overwrites it.
     */
    public static String nasId = null;

    LogWriter errorLog;
    LogWriter infoLog;
    LogWriter debugLog;

    /**
     * Stays null until the first init finds at least one valid peer; whether it is null decides if
     * init does a first load or a reload.
     */
    RadiusPeerGroup peerGroup;

    String configPrefix;
    String peerPrefix;
    /**
     * Maps peer id to a Properties holding that peer's keys with the prefix stripped, such as
     * "remote.address". After init it holds only the peers that were accepted.
     */
    HashMap peerProperties;

    String localAddress;
    /**
     * Integer port numbers parsed from localPortSpec; portOffset is added only when the sockets
     * are bound.
     */
    Set localPorts;
    int portOffset;
    String localPortSpec;

    String accountingLocalAddress;
    String accountingLocalPort;

    String loadBalancingMode;

    int sequenceNumber;
    long localTimeout;
    long retryInterval;
    long defaultRetryInterval;
    int maxWaitingQueueLength;
    int defaultQueueLength;
    String nasIpMode;
    long nasIp;
    String defaultPeer;
    int failbackTimer;

    /**
     * pid builds the prefix "Plugin.<pid>." under which all of this listener's settings are read.
     * The return value is this when peers are running and null when the listener should be
     * disabled.
     */
    public PluginEventListener init(String pid, Properties config)
    {
        configPrefix = "Plugin.";
        configPrefix = configPrefix + pid + '.';

        peerPrefix = configPrefix + "peer.";

        if (peerGroup == null) {
            loadConfig(pid, config);

            if (checkLocalSocket(localAddress, localPortSpec, pid)) {
                localPorts = parsePorts(localPortSpec);

                // parsePorts returns an empty set both for a missing spec and for an unparseable
                // first token.
                if (localPorts.size() == 0) {
                    errorLog.println(pid + ": UDP ports are not defined or invalid");
                    return null;

                }

                Set sockets = null;
                try {
                    sockets = createSockets(localAddress, localPorts);
                }
                catch (UnknownHostException e) {
                    errorLog.println(pid + ": Invalid socket address.");
                    return null;
                }
                catch (IllegalAccessException e) {
                    // createSockets declares IllegalAccessException; it is treated as impossible
                    // and raised as an AssertionError rather than disabling the listener.
                    throw new AssertionError(("This should never happen " + e));
                }

                // Collects only the peers actually accepted, so that a later reload compares
                // against what is really in the group.
                HashMap good = new HashMap();

                for (Iterator iter = peerProperties.keySet().iterator(); iter.hasNext();) {

                    String peerId = (String)iter.next();

                    Properties radiusProps = (Properties)peerProperties.get(peerId);

                    String address = radiusProps.getProperty("remote.address");
                    String port = radiusProps.getProperty("remote.port");
                    String secret = radiusProps.getProperty("remote.password");
                    // A peer needs a non-empty address, a non-empty port and a secret; an empty
                    // secret passes because only null is rejected.
                    if (address != null && address.length() != 0 && port != null &&
                            port.length() != 0 && secret != null) {
                        RadiusPeer peer = new RadiusPeer(peerId);
                        try {
                            peer.setAddress(address);
                        }
                        catch (UnknownHostException e) {
                            errorLog.println(pid + ": Invalid remote address " + address +
                                             " for peer: " + peerId);
                            continue;
                        }
                        int portnum = 0;
                        try {
                            portnum = Integer.parseInt(port);
                        }
                        catch (NumberFormatException e) {
                            errorLog.println(pid + ": Invalid remote port " + port +
                                             " for peer: " + peerId);
                            continue;
                        }
                        peer.setPortNumber(portnum);
                        peer.setSecret(secret);

                        // The group is created lazily by the first valid peer, using the load
                        // balancing mode as loaded, which may be null.
                        if (peerGroup == null) {
                            peerGroup = new RadiusPeerGroup(pid, loadBalancingMode);
                        }

                        if (debugLog.isActive()) {
                            debugLog.println(pid + ": Added peer: " + peerId);
                        }
                        // The subclass sees the peer before the group does, and the shared socket
                        // set is attached after the peer joins the group.
                        addPeer(peer);
                        peerGroup.addPeer(peer);
                        peer.setSockets(sockets);

                        good.put(peerId, radiusProps);
                    }
                    else {
                        errorLog.println(pid + ": Incomplete Radius Peer definition for peer: " +
                                         peerId);
                    }
                }

                peerProperties = good;

                if (peerGroup != null) {

                    // The group-level interval comes from local.timeout, while each peer's
                    // interval comes from local.retryInterval.
                    peerGroup.setRetryInterval(localTimeout);
                    peerGroup.setAllRetryIntervals(retryInterval);
                    peerGroup.setMaxWaitQueueLength(maxWaitingQueueLength);
                    peerGroup.setDefaultPeer(defaultPeer);
                    peerGroup.setFailbackInterval(failbackTimer);
                    // Peers start only after every group setting has been applied.
                    peerGroup.startPeers();
                    infoLog.println(pid + ": Initialized.");

                    return this;
                }
                else {
                    infoLog.println(pid + ": No radius peers found; this radius event listener will be disabled.");
                }
            }
            return null;
        }
        else { // reload
            // Snapshots of the previous state, so that a failed reload can put them back and keep
            // the listener running on the old configuration.
            HashMap oldPeerProperties = peerProperties;
            String oldLocalAddress = localAddress;
            Set oldLocalPorts = localPorts;

            loadConfig(pid, config);

            if (checkLocalSocket(localAddress, localPortSpec, pid)) {
                localPorts = parsePorts(localPortSpec);

                // Returning this rather than null keeps the listener alive with the old ports and
                // peers.
                if (localPorts.size() == 0) {
                    localPorts = oldLocalPorts;
                    localAddress = oldLocalAddress;
                    peerProperties = oldPeerProperties;
                    errorLog.println(pid + ": UDP ports are invalid or not defined.");
                    return this;
                }

                // The old local address is kept, but the reload continues with the newly parsed
                // ports.
                if (!localAddress.equals(oldLocalAddress)) {
                    localAddress = oldLocalAddress;
                    errorLog.println(pid + ": local host address can NOT be changed dynamically.  Restart is required.");
                }

                // Sockets are created again for the current port set and handed to each modified
                // or newly created peer.
                Set sockets = null;
                try {
                    sockets = createSockets(localAddress, localPorts);
                }
                catch (UnknownHostException e) {
                    errorLog.println(pid + ": Invalid local socket addresses: " + e);
                    localPorts = oldLocalPorts;
                    peerProperties = oldPeerProperties;
                    return this;
                }
                catch (IllegalAccessException e) {
                    throw new AssertionError(("This should never happen " + e));
                }

                // Load balancing, timeout and queue length are set before the peers change; the
                // default peer, failback and retry intervals are set after the removals.
                peerGroup.setLoadBalanceMode(loadBalancingMode);
                peerGroup.setRetryInterval(localTimeout);
                peerGroup.setMaxWaitQueueLength(maxWaitingQueueLength);

                HashMap good = new HashMap();

                for (Iterator iter = peerProperties.keySet().iterator(); iter.hasNext();) {

                    String peerId = (String)iter.next();

                    Properties radiusProps = (Properties)peerProperties.get(peerId);

                    String address = radiusProps.getProperty("remote.address");
                    String port = radiusProps.getProperty("remote.port");
                    String secret = radiusProps.getProperty("remote.password");
                    if (address != null && address.length() != 0 && port != null &&
                        port.length() != 0 && secret != null) {

                        int portnum = 0;
                        try {
                            portnum = Integer.parseInt(port);
                        }
                        catch (NumberFormatException e) {
                            errorLog.println(pid + ": Invalid remote port " + port +
                                             " for peer: " + peerId);
                            continue;
                        }

                        // An existing peer is recognised by remote address, not by id. For
                        // example, if peer "a" at one address is renamed "b" with the same
                        // address, it goes through modifyPeer instead of being created.
                        boolean found = false;
                        for (Iterator iter2 = oldPeerProperties.keySet().iterator();
                             iter2.hasNext(); ) {
                            String pid2 = (String)iter2.next();

                            String ip2 = ((Properties)oldPeerProperties.get(pid2)).
                                         getProperty("remote.address");

                            if (address.equals(ip2)) {
                                found = true;
                                break;
                            }
                        }

                        if (found) { // peer already exists; modify it
                            peerGroup.modifyPeer(peerId, address, portnum, secret, sockets);
                            infoLog.println(pid + ": Modified radius peer: " + peerId);
                        }
                        else { // create a new peer
                            RadiusPeer peer = new RadiusPeer(peerId);

                            try {
                                peer.setAddress(address);
                                peer.setPortNumber(portnum);
                                peer.setSecret(secret);
                                addPeer(peer);

                                peerGroup.addPeer(peer);
                                peer.setSockets(sockets);

                                infoLog.println(pid + ": Added radius peer: " + peer);
                            }
                            catch (Exception e) {
                                errorLog.println(pid + ": Failed to creation new peer: " +
                                                 peerId + ": " + e);
                                continue;
                            }
                        }

                        good.put(peerId, radiusProps);
                    }
                    else {
                        errorLog.println(pid + ": Incomplete configuration for peer: " + peerId);
                    }
                }

                peerProperties = good;

                // remove peers that no longer exist from the peer group
                for (Iterator iter = oldPeerProperties.keySet().iterator(); iter.hasNext(); ) {
                    // An old peer survives if any accepted peer has the same address. Removal from
                    // the group is keyed by address, and the subclass hook runs only when the
                    // group returned a peer.
                    String pid2 = (String)iter.next();
                    String ip2 = ( (Properties) oldPeerProperties.get(pid2)).getProperty(
                        "remote.address");

                    boolean found = false;
                    for (Iterator iter2 = peerProperties.keySet().iterator(); iter2.hasNext(); ) {
                        String pid3 = (String)iter2.next();

                        String ip3 = ( (Properties) peerProperties.get(pid3)).getProperty(
                            "remote.address");

                        if (ip2.equals(ip3)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        RadiusPeer p = peerGroup.removePeer(ip2);
                        infoLog.println(pid + ": Removed radius peer: " + p);

                        if (p != null) {
                            removePeer(p);
                        }
                    }
                }
            }
            else {
                // The local socket check failed: only the address and the peer map are restored,
                // while the other values from loadConfig stay in place.
                localAddress = oldLocalAddress;
                peerProperties = oldPeerProperties;
            }

            // This check runs whether or not the socket check passed, so a reload that leaves the
            // group empty disables the listener.
            Vector peers = peerGroup.getPeers();
            if ((peers == null) || (peers.size() == 0)) {
                /* all peers gone */
                RadiusPeerGroup.unregister(peerGroup);
                infoLog.println(pid +
                                ": No peers remain; this radius event listener will be disabled.");
                RadiusPeerGroup.unregister(peerGroup);
                return null;
            }


            // Group settings are reapplied and the peers are started again after every reload that
            // keeps at least one peer.
            peerGroup.setDefaultPeer(defaultPeer);
            peerGroup.setFailbackInterval(failbackTimer);
            peerGroup.setAllRetryIntervals(retryInterval);

            infoLog.println(pid + ": Reloaded.");
            peerGroup.startPeers();
            return this; // OK
        }
    }

    /**
     * Overwrites the listener's settings from config. It must run after init has set configPrefix
     * and peerPrefix, because every plugin key is read through them.
     */
    void loadConfig(String pid, Properties config)
    {
        accountingLocalAddress = config.getProperty("AccountingMgr.local.address");
        accountingLocalPort = config.getProperty("AccountingMgr.local.port");

        // A missing or unparseable offset gives 0.
        String portOffsetStr = config.getProperty("SAE.portOffset", "0");
        try {
            portOffset = Integer.parseInt(portOffsetStr);
        }
        catch (NumberFormatException e) {
            portOffset = 0;
        }

        loadBalancingMode = config.getProperty(configPrefix + "loadBalancingMode");

        defaultPeer = config.getProperty(configPrefix + "defaultPeer");
        if (defaultPeer == null) {
            errorLog.println(pid +
                            ": No default radius peer defined." +
                            "  Failback-to-default-peer timer will be disabled.");
        }

        // Defaults to -1. On a parse error the field keeps whatever value it already had, either
        // -1 from initDefaults or the previous load.
        String str = config.getProperty(configPrefix + "failbackTimer", "-1");
        try {
            failbackTimer = Integer.parseInt(str);
        }
        catch (NumberFormatException e) {
            errorLog.println(pid +
                             ": Invalid failbackTimer value '" + str + "'; using: " + failbackTimer);
        }

        peerProperties = new HashMap();
        // Groups keys under peerPrefix by peer id. For example, with pid "r1", the key
        // "Plugin.r1.peer.main.remote.port" gives peerId "main" and the stored key "remote.port";
        // the id runs up to the first dot after the prefix.
        for (Iterator iter = config.keySet().iterator(); iter.hasNext();) {
            Object key = iter.next();
            // Properties can hold non-String keys put in directly, and those keys are ignored.
            if (!(key instanceof String)) {
                continue;
            }
            String keyName = (String)key;
            Object value = config.get(keyName);
            if (keyName.startsWith(peerPrefix)) {
                String peerId = keyName.substring(peerPrefix.length(),
                                                  keyName.indexOf(".",
                                                                  peerPrefix.length()));
                Properties peerProps = null;
                if (peerProperties.containsKey(peerId)) {
                    peerProps = (Properties)peerProperties.get(peerId);
                }
                else {
                    peerProps = new Properties();
                    peerProperties.put(peerId, peerProps);
                }

                peerProps.put(keyName.substring(peerPrefix.length() + peerId.length() + 1),
                              value);
            }
        }

        localAddress = config.getProperty(configPrefix + "local.address");
        localPortSpec = config.getProperty(configPrefix + "local.port");
        // localTimeout is replaced only by a present, valid value; otherwise it keeps its previous
        // value, which starts as -1.
        String timeoutStr = config.getProperty(configPrefix + "local.timeout");
        try {
            if (timeoutStr != null && timeoutStr.length() > 0) {
                localTimeout = Long.parseLong(timeoutStr);
            }
        }
        catch (NumberFormatException e) {
            infoLog.println(pid +
                            ": Invalid timeout value '" + timeoutStr + "'; using: " + localTimeout);
        }
        // Unlike localTimeout, the retry interval is reset to the 3000 default on every load
        // before the configured value is applied.
        retryInterval = defaultRetryInterval;
        timeoutStr = config.getProperty(configPrefix + "local.retryInterval");
        try {
            if (timeoutStr != null && timeoutStr.length() > 0) {
                retryInterval = Long.parseLong(timeoutStr);
            }
        }
        catch (NumberFormatException e) {
            infoLog.println(pid +
                            ": Invalid retry interval value '" + timeoutStr + "'; using: " + retryInterval);
        }

        // Reset to the 10000 default on every load, then replaced by a valid configured value.
        maxWaitingQueueLength = defaultQueueLength;
        str = config.getProperty(configPrefix + "local.maxWaitingQueueLength");
        try {
            if (str != null && str.length() > 0) {
                maxWaitingQueueLength = Integer.parseInt(str);
            }
        }
        catch (NumberFormatException e) {
            infoLog.println(pid +
                            ": Invalid max waiting queue length value '" + str +
                            "'; using: " + maxWaitingQueueLength);
        }

        // The mode is compared case-insensitively. Empty or missing gives null; "SspIp" takes
        // nasIp from the accounting local address; "ErxIp" leaves nasIp at 0; any other value is
        // logged but kept as the mode.
        nasIpMode = config.getProperty(configPrefix + "local.NASIP");
        nasIp = 0L;
        if (nasIpMode == null || nasIpMode.equalsIgnoreCase("")) {
            nasIpMode = null;
        }
        else {
            if (nasIpMode.equalsIgnoreCase("SspIp")) {
                nasIp = IpAddressUtil.getLong(accountingLocalAddress);
            }
            else if (!nasIpMode.equalsIgnoreCase("ErxIp")) {
                errorLog.println(pid + ": Invalid definition for NASIP.");
            }
        }

        // Without a configured nasID, the value becomes "SSP" followed by the local host name.
        nasId = config.getProperty("AccountingMgr.local.nasID");
        if (nasId == null || nasId.length() == 0) {
            nasId = "SSP";
            try {
                nasId += InetAddress.getLocalHost().getHostName();
            }
            catch (UnknownHostException e) {
                // If the host name cannot be resolved, nasId stays "SSP".
                ;
            }
            infoLog.println(pid + ": no nasID configured; using: " + nasId);
        }
    }

    /**
     * Fills a missing local address or port from the AccountingMgr settings. It writes the
     * localAddress and localPortSpec fields rather than its parameters, so callers pass in those
     * same fields. It returns false only when neither source supplies a value, and mgr is used
     * only in messages.
     */
    boolean checkLocalSocket(String addr, String port, String mgr)
    {
        if (addr == null) {
            if (accountingLocalAddress == null) {
                errorLog.println("The socket local address for " + mgr + " is missing");
                return false;
            }
            else {
                localAddress = accountingLocalAddress;
            }
        }
        if (port == null) {
            if (accountingLocalPort == null) {
                errorLog.println("The socket local port for " + mgr + " is missing");
                return false;
            }
            else {
                localPortSpec = accountingLocalPort;
            }
        }
        return true;
    }

    /**
     * Subclass hooks. addPeer is called before a peer joins the group; removePeer is called after
     * a peer leaves the group on reload, and for every peer on shutdown.
     */
    abstract void addPeer(RadiusPeer peer);
    abstract void removePeer(RadiusPeer peer);

    /**
     * Requires the group created by a successful init. Every peer is handed to removePeer before
     * the group is unregistered and stopped.
     */
    public void shutdown()
    {
        Vector peers = peerGroup.getPeers();
        if (peers != null) {
            for (int i = 0; i < peers.size(); i++) {
                removePeer( (RadiusPeer) peers.get(i));
            }
        }
        RadiusPeerGroup.unregister(peerGroup);
        peerGroup.stop();
    }

    /**
     * Accepts a comma list of single ports and inclusive ranges; for example, "1812, 1813-1815"
     * gives {1812, 1813, 1814, 1815}. Duplicates collapse in the set, and a range whose start is
     * above its end adds nothing. On the first bad token it returns the ports gathered so far.
     */
    private final Set parsePorts(String portSpec)
    {
        Set result = new HashSet();

        if (portSpec == null) {
            return result;
        }

        StringTokenizer st = new StringTokenizer(portSpec, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int start = -1;
            int end = -1;
            // Only the first hyphen splits a token, and both sides are trimmed before parsing.
            int index = token.indexOf("-");
            try {
                if (index != -1) {
                    start = Integer.parseInt(token.substring(0,index).trim());
                    end = Integer.parseInt(token.substring(index+1).trim());
                }
                else {
                    start = end = Integer.parseInt(token.trim());
                }
            }
            catch (NumberFormatException e) {
                errorLog.println("Invalid ports: " + portSpec);
                return result;
            }

            for (int i=start; i <= end; i++) {
                result.add(new Integer(i));
            }
        }
        return result;
    }

    /**
     * Binds one socket per port at configured port plus portOffset; for example, port 1812 with an
     * offset of 100 gives 1912.
     */
    private final Set createSockets(String addr, Set ports)
        throws UnknownHostException, IllegalAccessException
    {
        Iterator iter = ports.iterator();
        Set sockets = new HashSet();
        while (iter.hasNext()) {
            sockets.add( RadiusSocket.forHostAndPort(
                      addr,
                      (((Integer)iter.next()).intValue() + portOffset),
                      "RadiusLocalSocket"));
        }
        return sockets;
    }

    /**
     * The three log writers share one name and differ only in their level byte. The -1 values mark
     * settings not yet loaded, and defaultRetryInterval and defaultQueueLength are the values
     * loadConfig falls back to.
     */
    private final void initDefaults()
    {
        errorLog = LogWriter.getLogWriter("RadiusPluginEventListener",
                                                      (byte) 50);
        infoLog = LogWriter.getLogWriter("RadiusPluginEventListener",
                                                      (byte) 20);
        debugLog = LogWriter.getLogWriter("RadiusPluginEventListener",
                                                      (byte) 10);
        peerGroup = null;
        loadBalancingMode = null;
        sequenceNumber = -1;
        localTimeout = -1;
        retryInterval = -1;
        defaultRetryInterval = 3000L;
        maxWaitingQueueLength = -1;
        defaultQueueLength = 10000;
        nasIp = 0L;
        defaultPeer = null;
        failbackTimer = -1;
    }

    /**
     * Defaults are set here, so init must still be called before the listener has a group or any
     * peers.
     */
    public RadiusPluginEventListener()
    {
        initDefaults();
    }
}

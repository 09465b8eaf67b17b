/*
 * Holds the router-side state of one Diameter AAA session. init copies interface, NAS, user,
 * tunnel and DHCP attributes from a map of AVP lists into inherited setters. The store methods
 * keep opaque Juniper SDX context and accounting AVPs, which the attach methods later append to
 * outgoing AVP lists. receiveStart and receiveUpdate track arrival gaps in a five-slot ring, and
 * getAdjustedUpdateInterval turns that ring into a timeout. Re-authorization work is queued
 * through setToBeReauthed and addSvcSessionToBeReauthed, then scheduleValidationTask arms
 * reauthTask after the driver's PPR delay. writeExternal and readExternal persist the state as a
 * version number plus a length-prefixed inner blob, and readExternal relies on the no-arg
 * constructor having run initDefaults.
 */
package net.jalnero.smgt.sae.router.diameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.diameter.avp.DiameterAttributeType;
import net.jalnero.smgt.diameter.avp.FramedMtu;
import net.jalnero.smgt.diameter.avp.JuniperBroadcastAddress;
import net.jalnero.smgt.diameter.avp.JuniperDhcpGiAddress;
import net.jalnero.smgt.diameter.avp.JuniperDhcpOptions;
import net.jalnero.smgt.diameter.avp.JuniperIfAlias;
import net.jalnero.smgt.diameter.avp.JuniperIfIndex;
import net.jalnero.smgt.diameter.avp.JuniperIfIpAddress;
import net.jalnero.smgt.diameter.avp.JuniperIfIpMask;
import net.jalnero.smgt.diameter.avp.JuniperIfName;
import net.jalnero.smgt.diameter.avp.JuniperIfType;
import net.jalnero.smgt.diameter.avp.JuniperInterfaceSpeed;
import net.jalnero.smgt.diameter.avp.JuniperLoginType;
import net.jalnero.smgt.diameter.avp.JuniperMacAddress;
import net.jalnero.smgt.diameter.avp.JuniperSdxAcctServiceInterim;
import net.jalnero.smgt.diameter.avp.JuniperSdxAcctServiceStart;
import net.jalnero.smgt.diameter.avp.JuniperSdxAcctUserInterim;
import net.jalnero.smgt.diameter.avp.JuniperSdxAcctUserStart;
import net.jalnero.smgt.diameter.avp.JuniperSdxAuthContext;
import net.jalnero.smgt.diameter.avp.JuniperSdxAuthRequest;
import net.jalnero.smgt.diameter.avp.JuniperSdxAuthResponse;
import net.jalnero.smgt.diameter.avp.JuniperSdxNasClientName;
import net.jalnero.smgt.diameter.avp.JuniperServiceBundle;
import net.jalnero.smgt.diameter.avp.JuniperTunnelId;
import net.jalnero.smgt.diameter.avp.JuniperTunnelServerIpMask;
import net.jalnero.smgt.diameter.avp.NasIpAddress;
import net.jalnero.smgt.diameter.avp.NasIpv6Address;
import net.jalnero.smgt.diameter.avp.NasPort;
import net.jalnero.smgt.diameter.avp.NasPortId;
import net.jalnero.smgt.diameter.avp.SessionId;
import net.jalnero.smgt.diameter.avp.TunnelAssignmentId;
import net.jalnero.smgt.diameter.avp.TunnelServerEndpoint;
import net.jalnero.smgt.diameter.avp.UserName;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.aaa.DiameterClientImpl;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterSerializable;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * Extends DiameterSession and uses its fields routerDriver, pendingSessionIds, reauthFlag and
 * terminated, which are not declared here and so are inherited, together with its setters for
 * interface and subscriber attributes.
 */
public class AAAExtIntf extends DiameterSession {

    /**
     * Fixed so that Java serialization accepts stored instances as long as the externalized layout
     * below stays the same.
     */
    private static final long serialVersionUID = -1348390675106023601L;

    /**
     * Receives byte dumps of each stored or attached SDX AVP; each dump string is built only when
     * this writer is active.
     */
    private static LogWriter hexDumpLog = LogWriter.getLogWriter("AAAExtIntf", (byte) 8);

    /**
     * Reports each store and attach of an SDX AVP together with the session id it belongs to.
     */
    private static LogWriter traceLog = LogWriter.getLogWriter("AAAExtIntf", (byte) 10);

    // log activities that have failed but is recoverable
    private static LogWriter warningLog = LogWriter.getLogWriter("AAAExtIntf", (byte) 50);

    /**
     * Number of inter-arrival samples kept in intervalSamples. It also fixes how many longs
     * writeExternal writes and readExternal reads, so changing it makes previously saved state
     * unreadable.
     */
    private static final int SAMPLE_COUNT = 5;

    /**
     * Value returned by getId. The two-argument constructor allocates it from the driver;
     * otherwise only readExternal sets it. writeUTF rejects null, so it must be set before
     * writeExternal runs.
     */
    private String diameterSessionId;

    /**
     * Optional. writeExternal saves null as an empty string and readExternal turns the empty
     * string back into null.
     */
    private String userSessionId;

    /**
     * Only stored, returned and persisted in this class.
     */
    private boolean svcActViaAuthAllowed;

    /**
     * Set through setSvcActViaCoaAllowed and read through isSvcActViaPPRAllowed.
     */
    private boolean svcActViaPprAllowed;

    /**
     * Becomes true in attemptUserSessionCreation; only initDefaults sets it back to false.
     */
    private boolean userSessionCreationAttempted;

    private boolean permanent;

    /**
     * Opaque SDX AVPs that the store methods capture and attachUserContext replays. Each stays
     * null until the matching AVP arrives, and later stores replace it but never clear it.
     */
    private JuniperSdxAuthContext authContext;

    private JuniperSdxAuthRequest authRequest;

    private JuniperSdxAuthResponse authResponse;

    /**
     * Refreshed by every store method whose AVP map carries a NAS client name, so it holds the
     * most recent one seen.
     */
    private JuniperSdxNasClientName nasClientName;

    /**
     * User-level accounting AVPs, saved by storeAcctUserStartContexts and
     * storeAcctUserInterimContexts and appended last by attachUserContext.
     */
    private JuniperSdxAcctUserStart acctUserStart;

    private JuniperSdxAcctUserInterim acctUserInterim;

    // radius session id of a service session to its stored accounting start AVP
    private Map acctServiceStartMap;

    // radius session id of a service session to its stored accounting interim AVP
    private Map acctServiceInterimMap;

    // co-id to service session name map, restored from serialized state
    private Map coId2SSNameMap;

    // policy name to service session name map, restored from serialized state
    private Map polName2SSNameMap;

    /**
     * Ring holding the last SAMPLE_COUNT gaps, in milliseconds, between received updates. Slots
     * that have not been written stay 0, and getAdjustedUpdateInterval treats a 0 as the end of
     * the data.
     */
    private long[] intervalSamples;

    /**
     * Slot that receiveUpdate writes next; it stays in 0..SAMPLE_COUNT-1 by wrapping to 0 after
     * the last slot.
     */
    private int sampleIndex;

    /**
     * Time of the last start or update. initDefaults sets it to the construction time, so without
     * a start the first update is measured from construction.
     */
    private long lastReceiveTimeMillis;

    // to be reauthed
    private boolean toBeReauthed;
    /**
     * Service sessions waiting for validation; null means none are waiting, and reauthTask sets it
     * back to null once the list is drained. Guarded by this object's monitor.
     */
    private List svcSessionsToBeReauthed;
    /**
     * Kept only for callers; this class neither persists nor reads it.
     */
    private RouterSerializable stateHandle;

    /**
     * Created once in initDefaults and reused by every TimerJob that scheduleValidationTask
     * builds.
     */
    private Runnable reauthTask;

    /**
     * Copies attributes from a map of AVP lists, keyed by each AVP class's KEY, into inherited
     * setters. Only the first element of a non-empty list is used, and a missing or empty list
     * leaves the current value unchanged. Conversion failures are rethrown as
     * DiameterAttributeException carrying the AVP that failed, so callers can tell which attribute
     * was rejected.
     */
    public void init(Map avpMap) throws DiameterAttributeException {
        List avps;

        avps = (List) avpMap.get(JuniperIfName.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperIfName ifName = (JuniperIfName) avps.get(0);
            setInterfaceName(ifName.getStringValue());
        }

        avps = (List) avpMap.get(SessionId.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            SessionId id = (SessionId) avps.get(0);
            setSessionId(id.getStringValue());
        }

        avps = (List) avpMap.get(JuniperIfAlias.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperIfAlias alias = (JuniperIfAlias) avps.get(0);
            setIfAlias(alias.getStringValue());
        }

        avps = (List) avpMap.get(JuniperIfIndex.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperIfIndex ifIndex = (JuniperIfIndex) avps.get(0);
            setIfIndex(ifIndex.getValue());
        }

        avps = (List) avpMap.get(NasPortId.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            NasPortId portId = (NasPortId) avps.get(0);
            setNasPortId(portId.getStringValue());
        }

        avps = (List) avpMap.get(NasPort.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            NasPort port = (NasPort) avps.get(0);
            setNasPort((int) port.getValue());
        }

        // IPv4 takes priority: the IPv6 list is read only when no IPv4 AVP is present. In the
        // catch, avps still refers to whichever list was read last, so the exception carries the
        // AVP whose value setNasIp rejected.
        try {
            avps = (List) avpMap.get(NasIpAddress.KEY);
            if ((avps != null) && (avps.size() > 0)) {
                NasIpAddress nasIp = (NasIpAddress) avps.get(0);
                setNasIp(nasIp.getValue());
            }
            else {
                avps = (List) avpMap.get(NasIpv6Address.KEY);
                if ((avps != null) && (avps.size() > 0)) {
                    NasIpv6Address nasIpv6 = (NasIpv6Address) avps.get(0);
                    setNasIp(nasIpv6.getValue());
                }
            }
        }
        catch (IllegalArgumentException ise) {
            throw new DiameterAttributeException((DiameterAttributeType) avps.get(0), ise);
        }

        // Radius-specific
        avps = (List) avpMap.get(net.jalnero.smgt.diameter.avp.Class.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            net.jalnero.smgt.diameter.avp.Class radiusClass;
            radiusClass = (net.jalnero.smgt.diameter.avp.Class) avps.get(0);
            // ISO-8859-1 maps every byte 0..255 to exactly one char, so the class bytes pass into
            // the String unchanged. Every Java platform must support this charset, which is why an
            // AssertionError is thrown here rather than a checked failure.
            try {
                setRadiusClass(new String(radiusClass.getValue(), "ISO-8859-1"));
            }
            catch (UnsupportedEncodingException e) {
                throw new AssertionError("ISO-8859-1 encoding is unsupported");
            }
        }

        avps = (List) avpMap.get(JuniperServiceBundle.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperServiceBundle name = (JuniperServiceBundle) avps.get(0);
            setServiceBundle(name.getStringValue());
        }

        avps = (List) avpMap.get(UserName.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            UserName name = (UserName) avps.get(0);
            setLoginName(name.getStringValue());
        }

        avps = (List) avpMap.get(JuniperIfIpAddress.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            try {
                JuniperIfIpAddress ipaddr = (JuniperIfIpAddress) avps.get(0);
                setIpAddress(ipaddr.getAddress());
            }
            catch (IllegalArgumentException ise) {
                throw new DiameterAttributeException((JuniperIfIpAddress) avps.get(0), ise);
            }
        }

        avps = (List) avpMap.get(JuniperIfIpMask.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            try {
                JuniperIfIpMask ipmask = (JuniperIfIpMask) avps.get(0);
                setIpMask(ipmask.getAddress());
            }
            catch (IllegalArgumentException ise) {
                throw new DiameterAttributeException((JuniperIfIpMask) avps.get(0), ise);
            }
        }

        avps = (List) avpMap.get(FramedMtu.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            FramedMtu mtu = (FramedMtu) avps.get(0);
            setMtu((int) mtu.getValue());
        }

        avps = (List) avpMap.get(JuniperBroadcastAddress.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            try {
                JuniperBroadcastAddress bcast = (JuniperBroadcastAddress) avps
                        .get(0);
                setBroadcastAddr(bcast.getAddress());
            }
            catch (IllegalArgumentException ise) {
                throw new DiameterAttributeException((JuniperBroadcastAddress) avps.get(0), ise);
            }
        }

        avps = (List) avpMap.get(JuniperInterfaceSpeed.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperInterfaceSpeed speed = (JuniperInterfaceSpeed) avps.get(0);
            setInterfaceSpeed(speed.getValue());
        }

        avps = (List) avpMap.get(JuniperMacAddress.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperMacAddress mac = (JuniperMacAddress) avps.get(0);
            setMacAddress(mac.getValue());
        }

        // DHCP packet buffer: 4-byte giaddr followed by the DHCP options
        List giAddrAvps = (List) avpMap.get(JuniperDhcpGiAddress.KEY);
        List optAvps = (List) avpMap.get(JuniperDhcpOptions.KEY);
        // The buffer is built when either AVP is present. The copy below assumes the giaddr AVP
        // yields at least four bytes.
        if (((giAddrAvps != null) && (giAddrAvps.size() > 0)) || ((optAvps != null) && (optAvps.size() > 0))) {

            byte[] giAddr = null;
            if ((giAddrAvps != null) && (giAddrAvps.size() > 0)) {
                giAddr = ((JuniperDhcpGiAddress) giAddrAvps.get(0)).getAddress();
            }
            else {
                giAddr = new byte[4];
            }

            byte[] options = null;
            if ((optAvps != null) && (optAvps.size() > 0)) {
                options = ((JuniperDhcpOptions) optAvps.get(0)).getValue();
            }

            // Example: 10 option bytes give a 14-byte array with the options starting at offset 4.
            // Without options the buffer is just the 4 giaddr bytes, and without a giaddr those
            // bytes are zero.
            byte[] dhcpPkt = new byte[options == null ? 4 : 4 + options.length];
            System.arraycopy(giAddr, 0, dhcpPkt, 0, 4);
            if (options != null) {
                System.arraycopy(options, 0, dhcpPkt, 4, options.length);
            }

            setDhcpPacket(dhcpPkt);
        }

        avps = (List) avpMap.get(JuniperLoginType.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperLoginType loginType = (JuniperLoginType) avps.get(0);
            setLoginType(loginType.getStringValue());
        }

        avps = (List) avpMap.get(JuniperIfType.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperIfType type = (JuniperIfType) avps.get(0);
            setInterfaceType(type.getStringValue());
        }

        // tunnel attributes
        avps = (List) avpMap.get(TunnelServerEndpoint.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            try {
                TunnelServerEndpoint endpoint = (TunnelServerEndpoint) avps.get(0);
                setTunnelServerIpAddress(endpoint.getStringValue());
            }
            catch (IllegalArgumentException ise) {
                throw new DiameterAttributeException((TunnelServerEndpoint) avps.get(0), ise);
            }
        }

        avps = (List) avpMap.get(JuniperTunnelServerIpMask.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            try {
                JuniperTunnelServerIpMask mask = (JuniperTunnelServerIpMask) avps.get(0);
                setTunnelServerIpMask(mask.getValue());
            }
            catch (IllegalArgumentException ise) {
                throw new DiameterAttributeException((JuniperTunnelServerIpMask) avps.get(0), ise);
            }
        }

        avps = (List) avpMap.get(JuniperTunnelId.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            JuniperTunnelId id = (JuniperTunnelId) avps.get(0);
            setTunnelId(id.getValue());
        }

        avps = (List) avpMap.get(TunnelAssignmentId.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            try {
                TunnelAssignmentId id = (TunnelAssignmentId) avps.get(0);
                // The AVP bytes are decoded with the platform default charset and parsed as a
                // decimal integer, so "42" becomes 42. A non-numeric or empty value raises
                // NumberFormatException, which is wrapped below.
                setTunnelSessionId(new Integer(new String(id.getValue())));
            }
            catch (NumberFormatException ne) {
                throw new DiameterAttributeException((TunnelAssignmentId) avps.get(0), ne);
            }
        }
    }

    /**
     * Returns diameterSessionId, a separate field from the value getSessionId returns.
     * getSessionId is the value used in log messages and driver lookups.
     */
    public String getId() {
        return diameterSessionId;
    }

    /**
     * The same constant application id for every instance.
     */
    public int getApplicationId() {
        return 16777240;
    }

    /**
     * Reports "not in sync" for every instance of this class.
     */
    public boolean isInSync() {
        return false;
    }

    public boolean isAAASession() {
        return true;
    }

    /**
     * No policy install or remove names belong to this session type, so this getter and the next
     * both return null.
     */
    public String getPolicyToInstallName() {
        return null;
    }

    public String getPolicyToRemoveName() {
        return null;
    }

    /**
     * Appends each stored user-level SDX AVP that is non-null, in this fixed order: auth context,
     * auth request, auth response, NAS client name, accounting start, accounting interim. The
     * stored objects themselves are added to avpList.
     */
    public void attachUserContext(List avpList) {
        if (authContext != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAuthContext belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            avpList.add(authContext);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authContext.getValue();
                StringBuffer sb = new StringBuffer();
                // Bytes are appended through StringBuffer.append(int), so they appear as signed
                // decimals: 0xFF prints as -1, not in hex.
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
        if (authRequest != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAuthRequest belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            avpList.add(authRequest);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authRequest.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
        if (authResponse != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAuthResponse belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            avpList.add(authResponse);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authResponse.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
        if (nasClientName != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxNasClientName belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            avpList.add(nasClientName);
            if (hexDumpLog.isActive()) {
                byte[] bytes = nasClientName.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
        if (acctUserStart != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAcctUserStart belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            avpList.add(acctUserStart);
            if (hexDumpLog.isActive()) {
                byte[] bytes = acctUserStart.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
        if (acctUserInterim != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAcctUserInterim belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            avpList.add(acctUserInterim);
            if (hexDumpLog.isActive()) {
                byte[] bytes = acctUserInterim.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Appends the accounting start and interim AVPs stored under ss's radius session id, start
     * first. Each map is read under its own monitor, and the result is used after the lock is
     * released, so a concurrent store that replaces the entry does not affect this call.
     */
    public void attachServiceContext(ServiceSession ss, List avpList) {
        JuniperSdxAcctServiceStart svcStart = null;
        synchronized (acctServiceStartMap) {
            svcStart = (JuniperSdxAcctServiceStart) acctServiceStartMap.get(ss.getRadiusSessionId());
        }

        if (svcStart != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAcctServiceStart belonging to session-id[").append(getSessionId()).append("]: ").append(ss.getSessionName()).toString());
            }

            avpList.add(svcStart);
            if (hexDumpLog.isActive()) {
                byte[] bytes = svcStart.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        JuniperSdxAcctServiceInterim svcIterim = null;
        synchronized (acctServiceInterimMap) {
            svcIterim = (JuniperSdxAcctServiceInterim) acctServiceInterimMap.get(ss.getRadiusSessionId());
        }

        if (svcIterim != null) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("attaching JuniperSdxAcctServiceInterim belonging to session-id[").append(getSessionId()).append("]: ").append(ss.getSessionName()).toString());
            }

            avpList.add(svcIterim);
            if (hexDumpLog.isActive()) {
                byte[] bytes = svcIterim.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Keeps the first AVP of each of the four kinds present in avpMap, overwriting any earlier
     * value. Kinds missing from the map keep what was stored before, so repeated calls accumulate.
     */
    public void storeAuthContexts(Map avpMap) {
        List avps = (List) avpMap.get(JuniperSdxAuthContext.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxAuthContext belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            authContext = (JuniperSdxAuthContext) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authContext.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxAuthRequest.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxAuthRequest belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            authRequest = (JuniperSdxAuthRequest) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authRequest.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxAuthResponse.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxAuthResponse belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            authResponse = (JuniperSdxAuthResponse) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authResponse.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxNasClientName.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxNasClientName belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            nasClientName = (JuniperSdxNasClientName) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = nasClientName.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Touches only authContext; the request, response and NAS client name keep whatever was stored
     * earlier.
     */
    public void storeAuthContextOnly(Map avpMap) {
        List avps = (List) avpMap.get(JuniperSdxAuthContext.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxAuthContext belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            authContext = (JuniperSdxAuthContext) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = authContext.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Saves the user accounting start AVP, and also refreshes nasClientName when the same map
     * carries one.
     */
    public void storeAcctUserStartContexts(Map avpMap) {
        List avps = (List) avpMap.get(JuniperSdxAcctUserStart.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperAcctUserStart belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            acctUserStart = (JuniperSdxAcctUserStart) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = acctUserStart.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxNasClientName.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxNasClientName belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            nasClientName = (JuniperSdxNasClientName) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = nasClientName.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Interim counterpart of storeAcctUserStartContexts: it overwrites acctUserInterim and
     * refreshes nasClientName when the map carries one.
     */
    public void storeAcctUserInterimContexts(Map avpMap) {
        List avps = (List) avpMap.get(JuniperSdxAcctUserInterim.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperAcctUserInterim belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            acctUserInterim = (JuniperSdxAcctUserInterim) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = acctUserInterim.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxNasClientName.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxNasClientName belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            nasClientName = (JuniperSdxNasClientName) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = nasClientName.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Stores the service start AVP under ss's radius session id, replacing any earlier entry for
     * that id. The put runs under the map's monitor because attachServiceContext and writeExternal
     * read the map under the same lock. The NAS client name is refreshed as in the user-level
     * store methods.
     */
    public void storeAcctServiceStartContexts(ServiceSession ss, Map avpMap) {
        List avps = (List) avpMap.get(JuniperSdxAcctServiceStart.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperAcctServiceStart belonging to session-id[").append(getSessionId()).append("]: ").append(ss.getSessionName()).toString());
            }

            JuniperSdxAcctServiceStart ass = (JuniperSdxAcctServiceStart) avps.get(0);
            synchronized (acctServiceStartMap) {
                acctServiceStartMap.put(ss.getRadiusSessionId(), ass);
            }

            if (hexDumpLog.isActive()) {
                byte[] bytes = ass.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxNasClientName.KEY);
        if ((avps != null) && (avps.size() > 0)) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxNasClientName belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            nasClientName = (JuniperSdxNasClientName) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = nasClientName.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    /**
     * Interim counterpart of storeAcctServiceStartContexts; entries go into acctServiceInterimMap,
     * keyed the same way and under the same locking.
     */
    public void storeAcctServiceInterimContexts(ServiceSession ss, Map avpMap) {
        List avps = (List) avpMap.get(JuniperSdxAcctServiceInterim.KEY);
        if (avps != null && avps.size() > 0) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperAcctServiceInterim belonging to session-id[").append(getSessionId()).append("]: ").append(ss.getSessionName()).toString());
            }

            JuniperSdxAcctServiceInterim asi = (JuniperSdxAcctServiceInterim) avps.get(0);
            synchronized (acctServiceInterimMap) {
                acctServiceInterimMap.put(ss.getRadiusSessionId(), asi);
            }

            if (hexDumpLog.isActive()) {
                byte[] bytes = asi.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }

        avps = (List) avpMap.get(JuniperSdxNasClientName.KEY);
        if (avps != null && avps.size() > 0) {
            if (traceLog.isActive()) {
                traceLog.println(new StringBuffer("storing JuniperSdxNasClientName belonging to session-id[").append(getSessionId()).append("].").toString());
            }
            nasClientName = (JuniperSdxNasClientName) avps.get(0);
            if (hexDumpLog.isActive()) {
                byte[] bytes = nasClientName.getValue();
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(bytes[i]).append(" ");
                }
                hexDumpLog.println(sb.toString());
            }
        }
    }

    public boolean isSvcActViaAuthAllowed() {
        return svcActViaAuthAllowed;
    }

    public void setSvcActViaAuthAllowed(boolean flag) {
        svcActViaAuthAllowed = flag;
    }

    public boolean isSvcActViaPPRAllowed() {
        return svcActViaPprAllowed;
    }

    /**
     * Sets svcActViaPprAllowed, the flag that isSvcActViaPPRAllowed returns.
     */
    public void setSvcActViaCoaAllowed(boolean flag) {
        svcActViaPprAllowed = flag;
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean b) {
        permanent = b;
    }

    public boolean isUserSessionCreationAttempted() {
        return userSessionCreationAttempted;
    }

    /**
     * Only sets the flag to true; no method here clears it.
     */
    public void attemptUserSessionCreation() {
        userSessionCreationAttempted = true;
    }

    /**
     * Records the co-id under the default policy name in the inherited pendingSessionIds map. When
     * that map is null the call does nothing, and a second call with the same name replaces the
     * earlier co-id.
     */
    public synchronized void setDefaultPolicyCoId(String defPolName, String coId) {
        if (pendingSessionIds != null) {
            pendingSessionIds.put(defPolName, coId);
        }
    }

    /**
     * Searches the map's values, so the cost grows with the number of entries. Returns false when
     * the map is null.
     */
    public synchronized boolean isCoIdForDefaultPolicy(String coId) {
        boolean isCoIdForDefPol = false;
        if (pendingSessionIds != null) {
            isCoIdForDefPol = pendingSessionIds.containsValue(coId);
        }

        return isCoIdForDefPol;
    }

    /**
     * Queues ss for the next reauthTask run and creates the list on first use. The list does not
     * check for duplicates, so a session can be queued more than once. Only reauthTask drains this
     * queue, and it runs only after scheduleValidationTask arms it.
     */
    public synchronized void addSvcSessionToBeReauthed(ServiceSession ss) {
        if (svcSessionsToBeReauthed == null) {
            svcSessionsToBeReauthed = new LinkedList();
        }
        svcSessionsToBeReauthed.add(ss);
    }

    /**
     * Compares with the session's equals through List.contains. A session stays queued while
     * reauthTask validates it, so this returns true until that validation finishes.
     */
    public synchronized boolean isSvcSessionToBeReauthed(ServiceSession ss) {
        boolean rvl = false;
        if (svcSessionsToBeReauthed != null) {
            rvl = svcSessionsToBeReauthed.contains(ss);
        }

        return rvl;
    }

    /**
     * When no interface name has been set, falls back to the session id and stores it, so later
     * calls and the superclass see the same value.
     */
    public String getInterfaceName() {
        String ifName = super.getInterfaceName();
        if (ifName == null) {
            ifName = getSessionId();
            setInterfaceName(ifName);
        }

        return ifName;
    }

    /**
     * Sets the user IP on this session first, then pushes the value getUserIpAddress returns to
     * every user session the driver lists for this session id. If there are no user sessions, only
     * a warning is logged and this session's address is still changed. An exception from
     * UserManager stops the loop, and sessions later in the set are left unchanged.
     */
    public void setPermanentUserIp(byte[] userIp) throws Exception {
        // update diameter session
        setUserIpAddress(userIp);

        // update user sessions
        Set userSessions = ((AAARouterDriver) routerDriver).getUserSessions(getSessionId());
        if (userSessions != null) {
            Iterator it = userSessions.iterator();
            while (it.hasNext()) {
                UserSession s = (UserSession) it.next();
                UserManager.getInstance().updateUserIp(s, getUserIpAddress());
            }
        }
        else {
            warningLog.println(new StringBuffer("no user session found on diameter session[").append(getSessionId()).append("] to apply the permanent IP address.").toString());
        }
    }

    public boolean isToBeReauthed() {
        return toBeReauthed;
    }

    public void setToBeReauthed(boolean reauthFlag) {
        toBeReauthed = reauthFlag;
    }

    /** The time of the last start or update received, in milliseconds. */
    public long getSessionUpdateTime() {
        return lastReceiveTimeMillis;
    }

    /**
     * Sets the baseline for the next measured gap; samples already recorded are kept.
     */
    public void receiveStart() {
        lastReceiveTimeMillis = System.currentTimeMillis();
    }

    /**
     * Writes the gap since the previous start or update into the current ring slot and advances
     * the index, wrapping after SAMPLE_COUNT slots. Example: updates 30000 ms and 32000 ms apart
     * fill slots 0 and 1 and leave sampleIndex at 2; the sixth sample overwrites slot 0.
     */
    public void receiveUpdate() {
        long current = System.currentTimeMillis();
        intervalSamples[sampleIndex++] = (current - lastReceiveTimeMillis);
        if (sampleIndex == SAMPLE_COUNT) {
            sampleIndex = 0;
        }

        lastReceiveTimeMillis = current;
    }

    /**
     * Averages the samples up to the first zero slot, or uses the driver's base timeout when there
     * are none, then adds the driver's grace period. Base and grace are multiplied by 1000 to
     * match the millisecond samples. Example: samples 30000 and 32000 with a grace of 10 give
     * 62000 / 2 + 10000 = 41000.
     */
    public long getAdjustedUpdateInterval() {
        int i = 0;
        long sum = 0;
        while (i < SAMPLE_COUNT) {
            // a zero entry means there are no more samples
            if (intervalSamples[i] == 0) {
                break;
            }

            sum += intervalSamples[i];

            i++;
        }

        // no sample, use the driver's base interval
        long baseInterval = (i == 0 ? ((AAARouterDriver) routerDriver).getSessionTimeoutBase() * 1000L : sum / i);
        return baseInterval + ((AAARouterDriver) routerDriver).getSessionTimeoutGrace() * 1000L;
    }

    // in case this function is ever called more than once for the same
    // diameter session before its task executes, only the most recent timer
    // will be running
    private TimerJob validationTimer = null;

    /**
     * Arms a job only when work is pending, either the session-level flag or a queued
     * service-session list. The job is built from the PPR channel's executor and reauthTask and
     * handed to the system timer with the driver's PPR delay. When the driver has no PPR channel
     * nothing is armed, and the pending work waits for a later call.
     */
    public synchronized void scheduleValidationTask() {
        if (toBeReauthed || svcSessionsToBeReauthed != null) {
            if (validationTimer != null) {
                validationTimer.cancel();
            }

            DiameterClientImpl dcl = ((AAARouterDriver) routerDriver).getPprChannel();
            if (dcl != null) {
                validationTimer = new TimerJob(dcl.getExecutor(), reauthTask);
                Main.getSystemTimer().schedule(validationTimer, ((AAARouterDriver) routerDriver).getPprDelay());
            }
        }
    }

    public String getUserSessionId() {
        return userSessionId;
    }

    public void setUserSessionId(String s) {
        userSessionId = s;
    }

    /**
     * Written ahead of the inner blob; readExternal parses the blob only when the stored version
     * is at least this value. The inner layout must stay identical, field for field, in
     * writeExternal and readExternal.
     */
    private static final int FORMAT_VERSION2 = 1;

    /**
     * Reads the superclass state first, then the version and a length-prefixed byte blob, which is
     * parsed through its own stream. Because the whole blob is read up front, the outer stream
     * stays correctly positioned even when the version is too old to parse. Relies on the no-arg
     * constructor having created the accounting maps and the sample array.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        int version = in.readInt();
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        ObjectInput oin = new OptimizedObjectInputStream(new ByteArrayInputStream(bytes));

        if (version >= FORMAT_VERSION2) {
            diameterSessionId = oin.readUTF();

            userSessionId = oin.readUTF();
            // An empty string stands for a null user session id, matching writeExternal.
            if (userSessionId.length() == 0) {
                userSessionId = null;
            }

            // pendingSessionIds is replaced only when entries were saved; with a count of 0 the
            // inherited map is left as it is.
            int count = oin.readInt();
            if (count > 0) {
                pendingSessionIds = new HashMap();
                for (int i = 0; i < count; ++i) {
                    pendingSessionIds.put(oin.readUTF(), oin.readUTF());
                }
            }

            svcActViaAuthAllowed = oin.readBoolean();
            svcActViaPprAllowed = oin.readBoolean();
            userSessionCreationAttempted = oin.readBoolean();
            permanent = oin.readBoolean();

            // Inherited flags, read back in the same position writeExternal wrote them.
            reauthFlag = oin.readBoolean();
            terminated = oin.readBoolean();

            boolean exists;
            // Each optional AVP is preceded by a boolean presence marker; a false marker leaves
            // the field null.
            exists = oin.readBoolean();
            if (exists) {
                authContext = (JuniperSdxAuthContext) oin.readObject();
            }

            exists = oin.readBoolean();
            if (exists) {
                authRequest = (JuniperSdxAuthRequest) oin.readObject();
            }

            exists = oin.readBoolean();
            if (exists) {
                authResponse = (JuniperSdxAuthResponse) oin.readObject();
            }

            exists = oin.readBoolean();
            if (exists) {
                nasClientName = (JuniperSdxNasClientName) oin.readObject();
            }

            exists = oin.readBoolean();
            if (exists) {
                acctUserStart = (JuniperSdxAcctUserStart) oin.readObject();
            }

            exists = oin.readBoolean();
            if (exists) {
                acctUserInterim = (JuniperSdxAcctUserInterim) oin.readObject();
            }

            // Entries are added to the maps that initDefaults created, without clearing those maps
            // first.
            count = oin.readInt();
            for (int i = 0; i < count; ++i) {
                acctServiceStartMap.put(oin.readUTF(), oin.readObject());
            }

            count = oin.readInt();
            for (int i = 0; i < count; ++i) {
                acctServiceInterimMap.put(oin.readUTF(), oin.readObject());
            }

            // These two maps are created only when entries exist, so getCoId2SSNameMap and
            // getPolName2SSNameMap return null when none were saved. They hold service session
            // names, not the sessions themselves.
            count = oin.readInt();
            if (count > 0) {
                coId2SSNameMap = new HashMap();
                for (int i = 0; i < count; ++i) {
                    coId2SSNameMap.put(oin.readUTF(), oin.readUTF());
                }
            }

            count = oin.readInt();
            if (count > 0) {
                polName2SSNameMap = new HashMap();
                for (int i = 0; i < count; ++i) {
                    polName2SSNameMap.put(oin.readUTF(), oin.readUTF());
                }
            }

            // Restores the ring exactly, so getAdjustedUpdateInterval continues from the saved
            // samples and the saved write position.
            sampleIndex = oin.readInt();
            lastReceiveTimeMillis = oin.readLong();
            for (int i = 0; i < SAMPLE_COUNT; ++i) {
                intervalSamples[i] = oin.readLong();
            }
        }

        oin.close();
    }

    /**
     * Writes the superclass state, then writes this class's fields into an in-memory buffer. It
     * finally appends the version, the buffer length and the buffer bytes, which is the framing
     * readExternal expects.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput oout = new OptimizedObjectOutputStream(bos);

        oout.writeUTF(diameterSessionId);

        oout.writeUTF((userSessionId == null ? "" : userSessionId));

        // Null map values are written as empty strings because writeUTF cannot take null.
        int count = (pendingSessionIds == null ? 0 : pendingSessionIds.size());
        oout.writeInt(count);
        if (count > 0) {
            Iterator it = pendingSessionIds.entrySet().iterator();
            Map.Entry e;
            String s;
            while (it.hasNext()) {
                e = (Map.Entry) it.next();
                oout.writeUTF((String) e.getKey());
                s = (String) e.getValue();
                if (s == null) {
                    s = "";
                }
                oout.writeUTF(s);
            }
        }

        oout.writeBoolean(svcActViaAuthAllowed);
        oout.writeBoolean(svcActViaPprAllowed);
        oout.writeBoolean(userSessionCreationAttempted);
        oout.writeBoolean(permanent);

        oout.writeBoolean(reauthFlag);
        oout.writeBoolean(terminated);

        // Presence marker first, then the object only when it exists, matching the marker reads in
        // readExternal.
        boolean exists = false;
        if (authContext != null) {
            exists = true;
        }
        oout.writeBoolean(exists);
        if (authContext != null) {
            oout.writeObject(authContext);
        }

        exists = false;
        if (authRequest != null) {
            exists = true;
        }
        oout.writeBoolean(exists);
        if (authRequest != null) {
            oout.writeObject(authRequest);
        }

        exists = false;
        if (authResponse != null) {
            exists = true;
        }
        oout.writeBoolean(exists);
        if (authResponse != null) {
            oout.writeObject(authResponse);
        }

        exists = false;
        if (nasClientName != null) {
            exists = true;
        }
        oout.writeBoolean(exists);
        if (nasClientName != null) {
            oout.writeObject(nasClientName);
        }

        exists = false;
        if (acctUserStart != null) {
            exists = true;
        }
        oout.writeBoolean(exists);
        if (acctUserStart != null) {
            oout.writeObject(acctUserStart);
        }

        exists = false;
        if (acctUserInterim != null) {
            exists = true;
        }
        oout.writeBoolean(exists);
        if (acctUserInterim != null) {
            oout.writeObject(acctUserInterim);
        }

        Iterator it;
        Map.Entry e;
        // Each map is written under its own monitor, so the written size and entries agree even
        // while store calls run concurrently.
        synchronized (acctServiceStartMap) {
            oout.writeInt(acctServiceStartMap.size());
            it = acctServiceStartMap.entrySet().iterator();
            while (it.hasNext()) {
                e = (Map.Entry) it.next();
                oout.writeUTF((String) e.getKey());
                oout.writeObject(e.getValue());
            }
        }

        synchronized (acctServiceInterimMap) {
            oout.writeInt(acctServiceInterimMap.size());
            it = acctServiceInterimMap.entrySet().iterator();
            while (it.hasNext()) {
                e = (Map.Entry) it.next();
                oout.writeUTF((String) e.getKey());
                oout.writeObject(e.getValue());
            }
        }

        // flush co-id to service session name map
        Map tmp = ((AAARouterDriver) routerDriver).getServiceSessionMap(getSessionId());
        // These maps come from the driver's current state for this session id, not from
        // coId2SSNameMap or polName2SSNameMap. Each value is reduced to its qualified session
        // name.
        count = 0;
        if (tmp != null) {
            count = tmp.size();
        }
        oout.writeInt(count);
        if (count > 0) {
            it = tmp.entrySet().iterator();
            while (it.hasNext()) {
                e = (Map.Entry) it.next();
                oout.writeUTF((String) e.getKey());
                oout.writeUTF(((ServiceSession) e.getValue()).getQualifiedSessionName());
            }
        }

        // flush policy name to service session name map
        tmp = ((AAARouterDriver) routerDriver).getServiceSessions(getSessionId());
        count = 0;
        if (tmp != null) {
            count = tmp.size();
        }
        oout.writeInt(count);
        if (count > 0) {
            it = tmp.entrySet().iterator();
            while (it.hasNext()) {
                e = (Map.Entry) it.next();
                oout.writeUTF((String) e.getKey());
                oout.writeUTF(((ServiceSession) e.getValue()).getQualifiedSessionName());
            }
        }

        // flush interval samples
        oout.writeInt(sampleIndex);
        oout.writeLong(lastReceiveTimeMillis);
        for (int i = 0; i < SAMPLE_COUNT; ++i) {
            oout.writeLong(intervalSamples[i]);
        }

        // Closing flushes the object stream into bos; the buffer size and bytes are taken only
        // after this.
        oout.close();

        // write the whole thing to the main stream
        out.writeInt(FORMAT_VERSION2);

        out.writeInt(bos.size());
        out.write(bos.toByteArray());
    }

    public void setStateHandle(RouterSerializable s) {
        stateHandle = s;
    }

    public RouterSerializable getStateHandle() {
        return stateHandle;
    }

    /**
     * Null unless readExternal restored at least one entry; writeExternal does not read this map.
     */
    public Map getCoId2SSNameMap() {
        return coId2SSNameMap;
    }

    public Map getPolName2SSNameMap() {
        return polName2SSNameMap;
    }

    /**
     * Shared by both constructors. It sets up the maps, the sample ring and reauthTask, which
     * other methods use without null checks.
     */
    private final void initDefaults() {
        svcActViaAuthAllowed = false;
        svcActViaPprAllowed = false;
        userSessionCreationAttempted = false;
        permanent = false;

        acctServiceStartMap = new HashMap();
        acctServiceInterimMap = new HashMap();

        intervalSamples = new long[SAMPLE_COUNT];
        sampleIndex = 0;
        lastReceiveTimeMillis = System.currentTimeMillis();

        toBeReauthed = false;
        svcSessionsToBeReauthed = null;

        validationTimer = null;

        // Reads the driver's PAP bindings for this session id. When there are none, it logs a
        // warning and drops all pending work instead of leaving it for a later run.
        reauthTask = new Runnable() {
            public final void run() {
                List pseudos = ((AAARouterDriver) routerDriver).getPapsBySession(getSessionId());

                // only continue if we have some pseudo sessions to count
                // on
                if (pseudos.isEmpty()) {
                    warningLog.println(new StringBuffer("no PAP can be matched to diameter session[").append(getSessionId()).append("]. Cannot reauth.").toString());
                    toBeReauthed = false;
                    svcSessionsToBeReauthed = null;
                    return;
                }

                // Session-level reauth validates every binding and then clears the flag.
                if (toBeReauthed) {
                    Iterator it = pseudos.iterator();
                    while (it.hasNext()) {
                        ((AAARouterDriver) routerDriver).validatePap((SapLciBinding) it.next());
                    }

                    toBeReauthed = false;
                }

                // Drains the queue one session at a time. The head is read under this object's
                // monitor, then validated under its user session's monitor with this object's
                // monitor released, and removed afterwards. Because ss is removed only after
                // validation, isSvcSessionToBeReauthed reports it as pending throughout. Sessions
                // queued during the run are processed before the loop ends.
                if (svcSessionsToBeReauthed != null) {
                    while (true) {
                        ServiceSession ss;
                        synchronized (AAAExtIntf.this) {
                            if (svcSessionsToBeReauthed == null || svcSessionsToBeReauthed.isEmpty()) {
                                // Resetting to null once the list is empty lets
                                // scheduleValidationTask see that no service work remains.
                                svcSessionsToBeReauthed = null;
                                break;
                            }
                            ss = (ServiceSession) svcSessionsToBeReauthed.get(0);
                        }
                        synchronized (ss.getUserSession()) {
                            ((AAARouterDriver) routerDriver).validateServiceSession(ss);
                        }
                        synchronized (AAAExtIntf.this) {
                            if (svcSessionsToBeReauthed != null) {
                                // remove(Object) drops the first equal entry, so a session queued
                                // twice is validated twice.
                                svcSessionsToBeReauthed.remove(ss);
                            }
                        }
                    }
                }
            }
        };

    }

    /**
     * Leaves diameterSessionId null until readExternal fills it.
     */
    public AAAExtIntf() {
        super();
        initDefaults();
    }

    /**
     * Allocates a fresh diameterSessionId from the driver's id allocator. The inherited
     * routerDriver must be an AAARouterDriver here, or the cast fails with ClassCastException.
     */
    public AAAExtIntf(RouterDriver driver, long sessionId) {
        super(driver, null, sessionId);
        initDefaults();

        diameterSessionId = ((AAARouterDriver) routerDriver).getIdAllocator().generateId();
    }
}

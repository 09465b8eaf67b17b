/*
 * Turns user and service tracking events into RADIUS accounting-request packets (code 4) and hands
 * them to the inherited peerGroup for asynchronous sending. trackingStart, trackingStop and
 * trackingInterim pick a packet type from the event's subtype and pass it to sendUserAccounting or
 * sendServiceAccounting. Both methods set acct-status-type and per-type values, then append a
 * shared block of session, NAS and user attributes. loadConfig sets useMacAddress and
 * userNameAttribute, which those builders read on every event, so it must run before tracking
 * starts. stop and restartComplete send plugin-wide Accounting-Off and Accounting-On notices, and
 * addPeer and removePeer register accounting peers with SspSM.
 */
package net.jalnero.smgt.sae.plugin;

import java.io.UnsupportedEncodingException;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.session.ServiceTrackingEvent;
import net.jalnero.smgt.sae.sysman.SspSM;

public class RadiusTrackingPluginEventListener extends RadiusPluginEventListener implements TrackingPluginEventListener, SyncPluginEventListener {
	private static final int USER_START = 0;
	private static final int USER_STOP = 1;
	private static final int USER_INTERIM = 2;
	private static final int SERVICE_START = 3;
	private static final int SERVICE_STOP = 4;
	private static final int SERVICE_INTERIM = 5;

	LogWriter warnLog;
	LogWriter infoLog;
	LogWriter debugLog;

	/**
	 * Holds the raw configured "username" value; resolveUserName compares it case-insensitively on
	 * every packet, and null or an unknown value means no User-Name attribute.
	 */
	String userNameAttribute;
	/**
	 * Applied by loadConfig only when localTimeout is still -1 after configuration.
	 */
	private final long defaultTimeout = 15000;
	/**
	 * Only 1 enables Calling-Station-Id; initDefaults and loadConfig set it to 0 otherwise.
	 */
	private byte useMacAddress;

	/**
	 * Implements part of TrackingPluginEventListener
	 */
	public void trackingStart(StartTrackingPluginEvent ev) {
		// The checks are independent ifs, so an event matching neither subtype sends nothing.
		if (ev instanceof StartUserTrackingPluginEvent) {
			sendUserAccounting(ev, USER_START);
		}
		if (ev instanceof StartServiceTrackingPluginEvent) {
			sendServiceAccounting(ev, SERVICE_START);
		}
	}

	/**
	 * Implements part of TrackingPluginEventListener
	 */
	public void trackingStop(StopTrackingPluginEvent ev) {
		// A stop event with terminate cause 10 is dropped entirely, for users and services alike,
		// before any packet is built.
		if( ev.getTerminateCause()==10){
			return;
		}
		if (ev instanceof StopUserTrackingPluginEvent) {
			sendUserAccounting(ev, USER_STOP);
		}
		if (ev instanceof StopServiceTrackingPluginEvent) {
			sendServiceAccounting(ev, SERVICE_STOP);
		}
	}

	/**
	 * Implements part of TrackingPluginEventListener
	 */
	public void trackingInterim(InterimTrackingPluginEvent ev) {
		if (ev instanceof InterimUserTrackingPluginEvent) {
			sendUserAccounting(ev, USER_INTERIM);
		}
		if (ev instanceof InterimServiceTrackingPluginEvent) {
			sendServiceAccounting(ev, SERVICE_INTERIM);
		}
	}

	/**
	 * Builds one accounting request for a service event; the type selects the status value and
	 * counters, and the remaining attributes are added for every type.
	 */
	private final void sendServiceAccounting(TrackingPluginEvent ev, int type) {
		RadiusPacket packet = new RadiusPacket((byte) 4); /* accounting request */

		switch (type) {
		case SERVICE_START:
			/* status-type=start */
			StartServiceTrackingPluginEvent startEvent = (StartServiceTrackingPluginEvent) ev;
			packet.addByteAttribute((byte) 1, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
			break;
		case SERVICE_STOP:
			/* status-type=stop */
			StopServiceTrackingPluginEvent stopEvent = (StopServiceTrackingPluginEvent) ev;
			packet.addByteAttribute((byte) 2, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
			// 64-bit octet counts are split across two 32-bit attributes: 5,000,000,000 octets
			// gives acct-input-gigawords 1 and acct-input-octets 705,032,704 (5,000,000,000 minus
			// 4,294,967,296).
			long val = stopEvent.getInOctets();
			packet.addIntAttribute(lowWord(val), (byte) 42); /* acct-input-octets */
			packet.addIntAttribute(highWord(val), (byte) 52); /* acct-input-gigawords */
			// Packet counts send only the low 32 bits; any higher bits are dropped.
			packet.addIntAttribute(lowWord(stopEvent.getInPackets()), (byte) 47); /* acct-input-packets */
			val = stopEvent.getOutOctets();
			packet.addIntAttribute(lowWord(val), (byte) 43); /* acct-output-octets */
			packet.addIntAttribute(highWord(val), (byte) 53); /* acct-output-gigawords */
			packet.addIntAttribute(lowWord(stopEvent.getOutPackets()), (byte) 48); /* acct-output-packets */
			packet.addIntAttribute(stopEvent.getSessionTime(), (byte) 46); /* acct-session-time */
			packet.addIntAttribute(stopEvent.getTerminateCause(), (byte) 49); /* acct-terminate-cause */
			break;
		case SERVICE_INTERIM:
			/* status-type=interim-update */
			InterimServiceTrackingPluginEvent interimEvent = (InterimServiceTrackingPluginEvent) ev;
			packet.addByteAttribute((byte) 3, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
			val = interimEvent.getInOctets();
			packet.addIntAttribute(lowWord(val), (byte) 42); /* acct-input-octets */
			packet.addIntAttribute(highWord(val), (byte) 52); /* acct-input-gigawords */
			packet.addIntAttribute(lowWord(interimEvent.getInPackets()), (byte) 47); /* acct-input-packets */
			val = interimEvent.getOutOctets();
			packet.addIntAttribute(lowWord(val), (byte) 43); /* acct-output-octets */
			packet.addIntAttribute(highWord(val), (byte) 53); /* acct-output-gigawords */
			packet.addIntAttribute(lowWord(interimEvent.getOutPackets()), (byte) 48); /* acct-output-packets */
			packet.addIntAttribute(interimEvent.getSessionTime(), (byte) 46); /* acct-session-time */
			break;
		}
		/* common attributes */
		String[] cls;
		if ((cls = ev.getRadiusClass()) != null) {
			for (int i = 0, sz = cls.length; i < sz; i++) {
				try {
					// Class strings go out byte for byte as ISO-8859-1; every Java platform must
					// support that charset, so the catch only turns the checked exception into an
					// error.
					packet.addAttribute(cls[i].getBytes("ISO-8859-1"),
							(byte) 25);
				} catch (UnsupportedEncodingException e) {
					throw new AssertionError("ISO-8859-1 not available");
				}
			}
		}
		String userName;
		if ((userName = resolveUserName(ev)) != null) {
			packet.addStringAttribute(userName, (byte) 1); /* userName */
		}
		String sessionId;
		if ((sessionId = ev.getSessionId()) != null) {
			packet.addStringAttribute(sessionId, (byte) 44); /* sessionId */
		}
		// framed-ip-address is added for every service packet, whatever value the event returns.
		packet.addIntAttribute(ev.getUserIpAddress(), (byte) 8); /*
																 * framed-ip-address
																 */
		packet.addStringAttribute(nasId, (byte) 32); /* nas-identifier */
		String confId = ev.getRouterName();
		String portName = ev.getPortId();
		// nas-port-identifier is the router name, plus a space and the port id when one exists;
		// router "r1" with port "ge-0/0/1" gives "r1 ge-0/0/1".
		if (portName != null) {
			confId = new StringBuffer().append(confId).append(' ').append(
					portName).toString();
		}
		packet.addStringAttribute(confId, (byte) 87); /* nas-port-identifier */
		int nasPort = ev.getNasPort();
		// Zero means no port, so the attribute is omitted.
		if (nasPort != 0) {
			packet.addIntAttribute(nasPort, (byte) 5); /* nas-port */
		}
		// A configured nasIp wins; otherwise the event's own NAS address is used only when
		// nasIpMode is "ErxIp" in any case; otherwise no NAS-IP-Address is sent.
		if (nasIp != 0) {
			packet.addIntAttribute(nasIp, (byte) 4);
		} else if (nasIpMode != null
				&& nasIpMode.equalsIgnoreCase("ErxIp")) {
			packet.addIntAttribute(ev.getNasIp(), (byte) 4); /* nas-ip-address */
		}
		String macAddr;
		// Calling-Station-Id requires both the "mac" setting from loadConfig and a non-null MAC on
		// the event.
		if (useMacAddress != 0 && useMacAddress == (byte) 1 && ((macAddr = ev.getUserMacAddress()) != null)) {
			// add Calling-Station-Id only if MAC address is used for it.
				packet.addStringAttribute(macAddr, (byte) 31); /*
																 * Calling-Station-Id
																 */
		}
		String ifSessionId;
		if ((ifSessionId = ev.getIfSessionId()) != null) {
			// Attribute 50 (Acct-Multi-Session-Id in RADIUS accounting) is added only when the
			// event carries an interface session id.
			packet.addStringAttribute(ifSessionId, (byte) 50);
		}
		packet.addIntAttribute(ev.getEventTime(), (byte) 55); /* event-timestamp */

		/* send the packet */
		peerGroup.sendAsync(packet);
	}

	/**
	 * Same scheme as the service builder, but user packets carry no traffic counters, only session
	 * time on stop and interim.
	 */
	private final void sendUserAccounting(TrackingPluginEvent ev, int type) {
		RadiusPacket packet = new RadiusPacket((byte) 4); /* accounting request */

		switch (type) {
		case USER_START:
			/* status-type=start */
			StartUserTrackingPluginEvent startEvent = (StartUserTrackingPluginEvent) ev;
			packet.addByteAttribute((byte) 1, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
			break;
		case USER_STOP:
			/* status-type=stop */
			StopUserTrackingPluginEvent stopEvent = (StopUserTrackingPluginEvent) ev;
			packet.addByteAttribute((byte) 2, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
			packet.addIntAttribute(stopEvent.getSessionTime(), (byte) 46); /* acct-session-time */
			break;
		case USER_INTERIM:
			/* status-type=interim-update */
			InterimUserTrackingPluginEvent interimEvent = (InterimUserTrackingPluginEvent) ev;
			packet.addByteAttribute((byte) 3, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
			packet.addIntAttribute(interimEvent.getSessionTime(), (byte) 46); /* acct-session-time */
			break;
		}
		/* common attributes */
		String[] cls;
		if ((cls = ev.getRadiusClass()) != null) {
			for (int i = 0; i < cls.length; i++) {
				// Unlike the service path, class values go through addStringAttribute rather than
				// explicit ISO-8859-1 bytes.
				packet.addStringAttribute(cls[i], (byte) 25);
			}
		}
		String userName;
		if ((userName = resolveUserName(ev)) != null) {
			packet.addStringAttribute(userName, (byte) 1); /* userName */
		}
		String sessionId;
		if ((sessionId = ev.getSessionId()) != null) {
			packet.addStringAttribute(sessionId, (byte) 44); /* sessionId */
		}
		packet.addStringAttribute(nasId, (byte) 32); /* nas-identifier */
		packet.addIntAttribute(ev.getUserIpAddress(), (byte) 8); /*
																 * framed-ip-address
																 */
		String confId = ev.getRouterName();
		String portName = ev.getPortId();
		if (portName != null) {
			confId = new StringBuffer().append(confId).append(' ').append(
					portName).toString();
		}

		int nasPort = ev.getNasPort();
		if (nasPort != 0) {
			packet.addIntAttribute(nasPort, (byte) 5); /* nas-port */
		}
		if (nasIp != 0) {
			packet.addIntAttribute(nasIp, (byte) 4);
		} else if (nasIpMode != null
				&& nasIpMode.equalsIgnoreCase("ErxIp")) {
			packet.addIntAttribute(ev.getNasIp(), (byte) 4); /* nas-ip-address */
		}
		// nas-port-id is built as in the service path but added after the NAS address, so
		// attribute order differs between user and service packets.
		packet.addStringAttribute(confId, (byte) 87); /* nas-port-id */
		String macAddr;

		// add macAddr as Calling-Station-Id iff the value was
		// explicitly set
		if (useMacAddress != 0 && useMacAddress == (byte) 1 && ((macAddr = ev.getUserMacAddress()) != null)) {
			packet.addStringAttribute(macAddr, (byte) 31);
		}
		String ifSessionId;
		if ((ifSessionId = ev.getIfSessionId()) != null) {
			packet.addStringAttribute(ifSessionId, (byte) 50);
		}
		packet.addIntAttribute(ev.getEventTime(), (byte) 55); /* event-timestamp */
		/* send the packet */
		peerGroup.sendAsync(packet);
	}

	private final int highWord(long val) {
		// Unsigned shift keeps the upper 32 bits without sign extension; 0x100000000 gives 1.
		return ((int) ((val & 0xffffffff00000000L) >>> 32));
	}

	private final int lowWord(long val) {
		// Keeps the lower 32 bits; values of 2^31 or more come back as a negative int with the
		// same bit pattern.
		return ((int) (val & 0xffffffffL));
	}

	/**
	 * Reads this listener's keys under configPrefix after the parent's loading, and sets the MAC
	 * and user-name options used by both packet builders.
	 */
	void loadConfig(String name, Properties cfg) {
		super.loadConfig(name, cfg);
		/* Calling-Station-Id is only sent when configured as "mac" */
		String usr = cfg.getProperty(configPrefix + "CallingStationId");
		// Only "mac", in any case, enables Calling-Station-Id; a missing or other value disables
		// it.
		if (usr != null && usr.equalsIgnoreCase("mac")) {
			useMacAddress = 1;
		} else {
			useMacAddress = 0;
		}
		userNameAttribute = cfg.getProperty(configPrefix + "username");
		// The warning fires both when the key is absent and when it holds a value other than the
		// four accepted names; either way resolveUserName returns null and User-Name is left out.
		if (userNameAttribute == null || ((!userNameAttribute.equalsIgnoreCase("login-name")) && (!userNameAttribute.equalsIgnoreCase("accounting-id")) && (!userNameAttribute.equalsIgnoreCase("auth-user-name")) && (!userNameAttribute.equalsIgnoreCase("manager-id"))) ) {
			warnLog.println(new StringBuffer("username attribute for plugin ")
					.append(name).append(" is missing.").toString());
		}
		// -1 marks an unset timeout, which becomes defaultTimeout (15000).
		if (localTimeout == -1)
			localTimeout = defaultTimeout;
	}

	/**
	 * Maps the configured attribute name to an event getter; a null result makes the callers skip
	 * User-Name.
	 */
	private final String resolveUserName(TrackingPluginEvent tpe) {
		if (userNameAttribute == null)
			return null;
		if (userNameAttribute.equalsIgnoreCase("login-name"))
			return tpe.getLoginName();
		if (userNameAttribute.equalsIgnoreCase("accounting-id")) {
			String tmp = tpe.getAccountingId();
			if (tmp != null)
				return tmp;
			// accounting-id falls back to the login name when the event has no accounting id.
			return tpe.getLoginName();
		}
		if (userNameAttribute.equalsIgnoreCase("auth-user-name"))
			return tpe.getAuthUserId();
		// manager-id yields a value only for events that are ServiceTrackingEvent instances; other
		// events get null.
		if(userNameAttribute.equalsIgnoreCase("manager-id") && (tpe instanceof ServiceTrackingEvent)){
			return tpe.getManagerId();
		}
		return null;

	}

	void addPeer(RadiusPeer rp) {
		// The peer's accounting MI must exist before SspSM can register it.
		rp.createAccountingMI();
		SspSM.getInstance().registerAccMIPOA(rp.getAccountingMI());
	}

	void removePeer(RadiusPeer rp) {
		SspSM.getInstance().unregisterAccMIPOA(rp.getAccountingMI());
	}

	public void restart(String pluginName) {

	}

	/**
	 * Sends Accounting-On whatever the complete flag says.
	 */
	public void restartComplete(String pluginName, boolean complete) {

		sendStateNotice(pluginName, true);
	}

	public void stop(String pluginName) {
		sendStateNotice(pluginName, false);
	}

	/**
	 * Builds a plugin-wide notice: acct-status-type 7 (Accounting-On) when enabled, 8
	 * (Accounting-Off) otherwise, with no user or session data from an event.
	 */
	private final void sendStateNotice(String pluginName, boolean enabled) {
		RadiusPacket packet = new RadiusPacket((byte) 4); /* accounting request */
		if (enabled) {
			packet.addByteAttribute((byte) 7, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
		} else {
			packet.addByteAttribute((byte) 8, (byte) 40); /* acct-status-type */
			packet.addByteAttribute((byte) 0, (byte) 41); /* acct-delay-time */
		}
		String tmp;
		// NAS identifier "sae1" with plugin "acct" gives nas-identifier "sae1 acct"; the plugin
		// name is also sent as session id.
		tmp = new StringBuffer().append(nasId).append(' ')
				.append(pluginName).toString();
		packet.addStringAttribute(tmp, (byte) 32); /* nas-identifier */
		// With no event there is no ErxIp fallback; nasIp is sent only when configured.
		if (nasIp != 0) {
			packet.addIntAttribute(nasIp, (byte) 4);
		}
		// Event timestamp is whole seconds since the epoch, truncated from milliseconds.
		packet.addIntAttribute((int) (System.currentTimeMillis() / 1000), (byte) 55); /* event-timestamp */
		packet.addStringAttribute(pluginName, (byte) 44);
		peerGroup.sendAsync(packet);
	}

	/**
	 * Creates the three log writers; warnLog must exist before loadConfig, which may write to it.
	 */
	private final void initDefaults() {
		warnLog = LogWriter.getLogWriter("RadiusTrackingPluginEventListener",
				(byte) 50);
		infoLog = LogWriter.getLogWriter("RadiusTrackingPluginEventListener",
				(byte) 20);
		debugLog = LogWriter.getLogWriter("RadiusTrackingPluginEventListener",
				(byte) 10);
		useMacAddress = 0;

	}

	/**
	 * Constructor
	 */
	public RadiusTrackingPluginEventListener() {
		super();
		initDefaults();
	}
}

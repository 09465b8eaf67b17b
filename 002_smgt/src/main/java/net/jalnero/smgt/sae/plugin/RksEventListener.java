/*
 * Turns interim tracking events for routers of type pcmm into RADIUS packets and sends them
 * asynchronously through the inherited peer group. Each packet carries a fixed-layout CableLabs
 * vendor payload plus vendor sub-attributes chosen by request type. loadConfig must run before
 * events arrive. It seeds peer password properties, hands the configuration to the base class,
 * then derives the domain name, trusted flag, default timeout and NAS address used when building
 * packets, and the primary/secondary RksPair read by RksPluginPublisher. A static counter shared
 * by all instances numbers each accepted event, and addPeer and removePeer register and unregister
 * each peer's accounting object with SspSM unless registration was disabled at construction.
 */
package net.jalnero.smgt.sae.plugin;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.radius.RadiusPacket;
import net.jalnero.smgt.sae.radius.RadiusPeer;
import net.jalnero.smgt.sae.radius.RadiusUtils;
import net.jalnero.smgt.sae.sysman.SspSM;

public class RksEventListener extends RadiusPluginEventListener implements TrackingPluginEventListener, SyncPluginEventListener
{
	/**
	 * Fixed placeholder that loadConfig writes into the remote password property of every
	 * configured peer.
	 */
	private static final String defaultPassword = "0000000000000000";
	/**
	 * Static, so the sequence number written at payload offset 46 is shared by all listener
	 * instances and is never reset.
	 */
	private static int trackingCount = 0;
	
	LogWriter errorLog;
	LogWriter infoLog;
	LogWriter eventDebugLog;	// debugging the received tracking events.
	
	/**
	 * Applied by loadConfig only when the base configuration leaves localTimeout at -1.
	 */
	private final long timeoutMillis = 15000L;
	/**
	 * Size of the fixed vendor payload; the highest offset sendPcmmEvent writes is 75, the last
	 * byte.
	 */
	private final int pcmmBufferSize = 76;
	private final int cableLabsVendorId = 4491;
	private final byte pcmmCommandCode = 4;
	private final byte pcmmOpCode = 3;
	private final byte pcmmSubtype = 1;
	private final byte timeAdjustmentSubtype = 38;
	private final byte domainNameSubtype = 49;
	private final byte opaqueDataSubtype = 61;
	private final byte userIpSubtype = 62;
	private final byte volumeLimitSubtype = 63;
	private final byte deniedReasonSubtype = 67;
	private final byte deletedReasonSubtype = 68;
	private final byte updateReasonSubtype = 69;
	private final byte decisionStatusSubtype = 70;
	private final byte amIdSubtype = 71;
	private final byte timeLimitSubtype = 72;
	/**
	 * Replaces an event's business customer ID when that ID is null or shorter than 24 bytes; set
	 * in initDefaults.
	 */
	private byte defaultBcId[];
	/**
	 * The eight-byte msoData prefix followed by msoDomainName, or null when the domain name is not
	 * configured or US-ASCII is unavailable.
	 */
	private String domainName;
	/**
	 * Selects the int written at payload offset 68: 0 when trusted, 4 otherwise.
	 */
	private boolean trusted;
	private RksPair rksPair;
	private RksPluginPublisher publisher;
	private SimpleDateFormat dateFormat;
	/**
	 * When false, addPeer and removePeer skip all SspSM registration.
	 */
	private boolean registrationEnabled;
	

	public void trackingStart(StartTrackingPluginEvent event)
	{
	}

	public void trackingStop(StopTrackingPluginEvent event)
	{
	}

	/**
	 * Only events that implement RksTrackingPluginEvent and report router type pcmm, in any case,
	 * are counted and sent; anything else is dropped silently. The counter is bumped before
	 * sendPcmmEvent, so an event with an unknown request type still uses up a number before the
	 * AssertionError escapes.
	 */
	public void trackingInterim(InterimTrackingPluginEvent event)
	{
		if (event instanceof RksTrackingPluginEvent && "pcmm".equalsIgnoreCase(event.getRouterType()))
		{
			trackingCount++;
			sendPcmmEvent((RksTrackingPluginEvent)event);
		}
	}

	/**
	 * Builds the packet in three stages before handing it to peerGroup.sendAsync: the standard
	 * attributes, then the 76-byte payload under subtype 1, then sub-attributes chosen by request
	 * type.
	 */
	private final void sendPcmmEvent(RksTrackingPluginEvent event)
	{
		int type = event.getPcmmRequestType();
		if (eventDebugLog.isActive()) eventDebugLog.println("Received event(" + type + "): " + event);
		// BUILD A RADIUS PACKET
		RadiusPacket packet = new RadiusPacket((byte)4);
		packet.setEvent(event);
		packet.addIntAttribute(nasIp, (byte)4);
		packet.addByteAttribute((byte)3, (byte)40);
		// CREATE AND ADD CABLE LABS PCMM ATTRIBUTE
		PcmmPayload payload = new PcmmPayload();
		payload.setByte(0, (byte)0);
		payload.setByte(1, (byte)3);
		byte bcId[] = event.getPcmmBcId();	// BUSINESS CUSTOMER ID
		// A short ID is replaced as a whole, so the 24-byte copy at offset 2 and the slices read
		// from ID offsets 4 and 12 below never run past the array.
		if (bcId == null || bcId.length < 24) bcId = defaultBcId;
		payload.setBytes(2, bcId, 24);
		
		payload.setByte(26, (byte)0);
		// The request type is stored as its low byte, e.g. policy update 33 becomes 0x21.
		payload.setByte(27, (byte)type);
		payload.setByte(28, (byte)0);
		payload.setByte(29, (byte)4);
		// copyBytes takes the payload offset first and the source offset third. This line copies
		// ID bytes 4 to 11 into payload 30 to 37, and the next line copies ID bytes 12 to 19 into
		// payload 38 to 45.
		payload.copyBytes(30, bcId, 4, 8);
		payload.copyBytes(38, bcId, 12, 8);
		// Big-endian, so a count of 258 is stored as 00 00 01 02 at offsets 46 to 49.
		payload.setInt(46, trackingCount);
		// The pattern yyyyMMddHHmmss.SSS gives exactly 18 characters, which fill offsets 50 to 67
		// just before the int at 68.
		payload.setBytes(50, dateFormat.format(new Date(event.getEventTimeMillisecond())).getBytes(), 18);
		if (!trusted)
			payload.setInt(68, 4);
		else
			payload.setInt(68, 0);
		payload.setByte(72, (byte)0x80);	// first bit set
		int cmdLen = 0;
		int cmdCode;
		// Policy request and delete both map to code 4, update to 5 and time change to 1. Any
		// other type, REQ_TYPE_NONE included, throws an AssertionError and nothing is sent.
		if (type == RksTrackingPluginEvent.REQ_TYPE_POLICY_REQUEST) {cmdCode = 4;}
		else if (type == RksTrackingPluginEvent.REQ_TYPE_POLICY_DELETE) {cmdCode = 4;}
		else if (type == RksTrackingPluginEvent.REQ_TYPE_POLICY_UPDATE) {cmdCode = 5;}
		else if (type == RksTrackingPluginEvent.REQ_TYPE_TIME_CHANGE) {cmdCode = 1;}
		else throw new AssertionError("unknown type " + type);
		payload.setByte(73, (byte)0);
		payload.setByte(74, (byte)cmdCode);
		payload.setByte(75, (byte)0);
		packet.addVendorAttribute(payload.getBuffer(), cableLabsVendorId, pcmmSubtype);
		// add pcmmSubtypes
		if (type == RksTrackingPluginEvent.REQ_TYPE_TIME_CHANGE)	// a time change.
		{
			// Apart from the payload, a time change carries only this 64-bit adjustment; the other
			// three types take the else branch.
			packet.addVendorAttribute(RadiusUtils.toBytes64(event.getTimeAdjustment()), cableLabsVendorId, timeAdjustmentSubtype);
		}
		else		// policy request, update and delete.
		{
			// Request, update and delete all get the AM ID, user IP and domain name, plus opaque
			// data when the event has any; domainName comes from loadConfig and can be null.
			packet.addVendorLongAttribute(event.getPcmmAmId(), cableLabsVendorId, amIdSubtype);
			packet.addVendorAttribute(event.getUserIpAddress(), cableLabsVendorId, userIpSubtype);
			packet.addVendorAttribute(domainName, cableLabsVendorId, domainNameSubtype);
			Long opaqueData = event.getOpaqueData();
			if (opaqueData != null)
				packet.addVendorAttribute(RadiusUtils.toBytes64(opaqueData.longValue()), cableLabsVendorId, opaqueDataSubtype);
			if (type == RksTrackingPluginEvent.REQ_TYPE_POLICY_REQUEST || type == RksTrackingPluginEvent.REQ_TYPE_POLICY_UPDATE)
			{
				byte decisionStatus = event.getPolicyDecisionStatus();
				// Two-byte value whose first byte stays zero and whose second byte holds the
				// status; the denied, update and deleted reason attributes below use the same
				// shape.
				byte statusAttr[] = new byte[2];
				statusAttr[1] = decisionStatus;
				packet.addVendorAttribute(statusAttr, cableLabsVendorId, decisionStatusSubtype);
				if (decisionStatus == RksTrackingPluginEvent.PL_DEC_STATUS_DENIED)
				{
					byte deniedAttr[] = new byte[2];
					deniedAttr[1] = event.getPolicyDeniedReason();
					packet.addVendorAttribute(deniedAttr, cableLabsVendorId, deniedReasonSubtype);
				}
				if (type == RksTrackingPluginEvent.REQ_TYPE_POLICY_UPDATE)
				{
					byte updateAttr[] = new byte[2];
					// Updates always report reason 127, the value PL_UPDATE_REASON_OTHER names.
					updateAttr[1] = (byte)127;
					packet.addVendorAttribute(updateAttr, cableLabsVendorId, updateReasonSubtype);
				}
				long volumeUsageLimit = event.getVolumeUsageLimit();
				// -1 is NO_VALUE from RksTrackingPluginEvent, so only limits that are set are
				// sent. The volume limit goes out as eight bytes and the time limit through
				// addVendorLongAttribute.
				if (volumeUsageLimit != -1)
					packet.addVendorAttribute(RadiusUtils.toBytes64(volumeUsageLimit), cableLabsVendorId, volumeLimitSubtype);
				long timeUsageLimit = event.getTimeUsageLimit(); 
				if (timeUsageLimit != -1)	
					packet.addVendorLongAttribute(timeUsageLimit, cableLabsVendorId, timeLimitSubtype);
			}
			if (type == RksTrackingPluginEvent.REQ_TYPE_POLICY_DELETE)
			{
				byte deletedAttr[] = new byte[2];
				deletedAttr[1] = event.getPolicyDeletedReason();
				packet.addVendorAttribute(deletedAttr, cableLabsVendorId, deletedReasonSubtype);
			}
		}
		peerGroup.sendAsync(packet);
	}

	/**
	 * Fixed 76-byte buffer written at absolute offsets. Only the array's own bounds are checked,
	 * so a write past the end throws, and getBuffer returns the live array itself.
	 */
	private class PcmmPayload
	{
		private byte[] buffer;
		
		void setByte(int index, byte value)
		{
			buffer[index] = value;
		}
		
		void setInt(int offset, int value)
		{
			// Puts the most significant byte at offset and the least significant at offset+3.
			for (int i = 0; i < 4; i++)
			    buffer[offset+3-i] = (byte) ((value >> (i*8)) & 0xff);
		}
		
		void setBytes(int offset, byte[] value, int len)
		{
			System.arraycopy(value, 0, this.buffer, offset, len);
		}
		
		void copyBytes(int fromOffset, byte[] value, int toOffset, int len)
		{
			System.arraycopy(value, toOffset, this.buffer, fromOffset, len);
		}

		public byte[] getBuffer() {
			return buffer;
		}

		public PcmmPayload() {
			super();
			buffer = new byte[pcmmBufferSize];
		}
	} 

	/**
	 * Order matters: the peer password properties must be in place before super.loadConfig reads
	 * the configuration, and configPrefix, peerProperties, defaultPeer, localTimeout and nasIp are
	 * read only after that call.
	 */
	void loadConfig(String pluginName, Properties config)
	{
		// fill the peer password fields with a placeholder value before the base configuration is loaded
		Set propertyKeys = new HashSet();
		Iterator i = config.keySet().iterator();
		while (i.hasNext())
		{
			String key = (String)i.next();
			if (key.startsWith(peerPrefix))
			{
				// Takes the text between peerPrefix and the next dot as the peer name; the set
				// keeps one entry per peer, however many properties that peer has.
				String peerKey = key.substring(peerPrefix.length(), key.indexOf(".", peerPrefix.length()));
				if (peerKey != null && peerKey.length() > 0)
					propertyKeys.add(peerKey);
			}
		}
		i = propertyKeys.iterator();
		while (i.hasNext())
		{
			String peerKey = (String)i.next();
			String key = peerPrefix+peerKey+".remote.password";
			// Replaces any configured remote password for the peer with the placeholder.
			config.setProperty(key, defaultPassword);
		}
		super.loadConfig(pluginName, config);
		
		// EXTRACT DOMAIN NAME
		try
		{
			// Stays eight zero bytes unless a valid msoData value replaces it.
			byte namesparce[] = new byte[8];
			String namesparceStr = config.getProperty(configPrefix+"feid.msoData");
			if (namesparceStr == null || namesparceStr.length() == 0)
			{
				if (debugLog.isActive())
					debugLog.println("feid.msoData for plugin " + pluginName + " is not configured. Default(8 bytes of zeroes) is taken.");
			}
			else
			{
				// A value longer than 8 characters is rejected with an error and the zero default
				// is kept.
				if (namesparceStr.length() > namesparce.length)
				{
					errorLog.println("feid.msoData("+namesparceStr+") exceeds the " + namesparce.length + "-byte limit. Default(8 bytes of zeroes) is taken.");
				}
				else
				{
					byte[] ns = namesparceStr.getBytes("US-ASCII");
					// Shorter values are right-aligned behind leading zero bytes. For "AB", offset
					// is 2, so positions 0 to 5 get 0 and positions 6 and 7 get 'A' and 'B'.
					if (namesparceStr.length() != namesparce.length)
					{
						int offset = ns.length;
						for (int j = 0; j < namesparce.length; j++)
						{
							if (j < namesparce.length - offset)
								namesparce[j] = 0;
							else
								namesparce[j] = ns[j+offset-namesparce.length];
						}
						if (debugLog.isActive())
							debugLog.println("feid.msoData("+namesparceStr+") is padded with leading zero(es).");
					}
					else
					{
						namesparce = ns;
					}

				}
			}
			// Without msoDomainName no domain name is built at all, even when msoData is set.
			String domainNamePortion = config.getProperty(configPrefix+"feid.msoDomainName");
			if (domainNamePortion == null || domainNamePortion.length() == 0)
			{
				errorLog.println("feid.msoDomainName for plugin " + pluginName + " is not configured.");
				domainName = null;
			}
			else
			{
				StringBuffer buffer = new StringBuffer();
				// The eight bytes are decoded as ASCII, so any zero padding stays in the string as
				// NUL characters ahead of the configured name.
				buffer.append(new String(namesparce, "US-ASCII"));
				buffer.append(domainNamePortion);
				domainName = buffer.toString();
			}
		}
		catch (UnsupportedEncodingException e) 
		{
			errorLog.println("US-ASCII is not supported."+e);
			domainName = null;
		}
		
		// GET TRUSTED SETTING
		String trustServer = config.getProperty(configPrefix+"trusted");
		// Only an explicit false, in any case, clears trusted; a missing or any other value leaves
		// it true.
		if ("false".equalsIgnoreCase(trustServer))
			trusted = false;
		else
			trusted = true;
		
		// SET DEFAULT VALUES.	
		if (localTimeout == -1) localTimeout = timeoutMillis;
		if (nasIp == 0)
		{
			try { nasIp = IpAddressUtil.getInt(InetAddress.getLocalHost().getAddress()); }
			catch (UnknownHostException e) { nasIp = IpAddressUtil.getInt("127.0.0.1"); }
		}
		
		// RKS HANDLING
		InetAddress primaryAddress = null;
		short primaryPort = 0;
		String primaryAddressStr = null;
		String primaryPortStr = null;
		// The secondary starts as the unknown address with port 0, and RksPair keeps these values
		// when no usable second peer is configured.
		InetAddress secondaryAddress = IpAddressUtil.UNKNOWN_INET_ADDRESS;
		short secondaryPort = 0;
		String secondaryAddressStr = null;
		String secondaryPortStr = null;
		// Primary:
		Properties primaryProp = (Properties)peerProperties.get(defaultPeer);
		if (primaryProp == null) errorLog.println("Primary RKS for plugin " + pluginName + " is not configured.");
		else
		{
			primaryAddressStr = primaryProp.getProperty("remote.address");
			primaryPortStr = primaryProp.getProperty("remote.port");	
		}
		// Secondary:
		Set peers = peerProperties.keySet();
		Iterator it = peers.iterator();
		while (it.hasNext())
		{
			String name = (String) it.next();
			if (name.equalsIgnoreCase(defaultPeer)) continue;
			Properties secondaryProp = (Properties)peerProperties.get(name);
			secondaryAddressStr = secondaryProp.getProperty("remote.address");
			secondaryPortStr = secondaryProp.getProperty("remote.port");	
			break;
		}	
		// the address and port being parsed, reported on errors
		String addressStr = primaryAddressStr;
		String portStr = primaryPortStr;
		// The secondary is parsed only on the primary's success path, so a bad primary leaves both
		// unset and rksPair null.
		if (addressStr != null && addressStr.length() > 0 && portStr != null)
		{
			try
			{
				int tmpInt = Integer.parseInt(portStr);
				// Ports must be 1 to 65535. The cast to short stores ports above 32767 as negative
				// values, e.g. 40000 becomes -25536.
				if (tmpInt >=1 && tmpInt <= 0xFFFF)
				{
					primaryPort =(short) tmpInt;
					primaryAddress = InetAddress.getByName(addressStr);
					// addressStr and portStr switch to the secondary here so that the catch blocks
					// report whichever value failed.
					addressStr = secondaryAddressStr;
					portStr = secondaryPortStr;
					if (addressStr != null && portStr != null)
					{
						tmpInt = Integer.parseInt(portStr);
						if (tmpInt >=1 && tmpInt <= 0xFFFF)
						{
							secondaryPort = (short) tmpInt;
							secondaryAddress = InetAddress.getByName(addressStr);
						}
						else errorLog.println("Invalid port(" + portStr + ") defined in plugin " +pluginName);
					}
				}
				else errorLog.println("Invalid port(" + portStr + ") defined in plugin " +pluginName);
			}
			catch (NumberFormatException e)
			{
				errorLog.println("Invalid port(" + portStr + ") defined in plugin " +pluginName);
			}
			catch (UnknownHostException e)
			{
				errorLog.println("Invalid address(" + addressStr + ") defined in plugin " +pluginName);
			}
		}
		// primaryAddress is set only after its port is accepted and its name resolves. An error in
		// the secondary therefore still yields a pair holding the primary, plus any secondary port
		// assigned before the failure.
		if (primaryAddress != null)
			rksPair = new RksPair(primaryAddress, primaryPort, secondaryAddress, secondaryPort);
		else
			rksPair = null;
	}
		
	/**
	 * Null when loadConfig found no usable primary, or before loadConfig has run.
	 */
	public RksPair getRksPair()
	{
		return rksPair;
	}
	
	
	public class RksPair
	{
		InetAddress primaryAddress;
		InetAddress secondaryAddress;
		short primaryPort;
		short secondaryPort;
		public InetAddress getPrimaryAddress() {
			return primaryAddress;
		}
		public InetAddress getSecondaryAddress() {
			return secondaryAddress;
		}
		public short getPrimaryPort() {
			return primaryPort;
		}
		public short getSecondaryPort() {
			return secondaryPort;
		}
		private RksPair(InetAddress primaryAddress, short primaryPort,
				InetAddress secondaryAddress, short secondaryPort) {
			super();
			this.primaryAddress = primaryAddress;
			this.primaryPort = primaryPort;
			this.secondaryAddress = secondaryAddress;
			this.secondaryPort = secondaryPort;
		}
		
		
	}


	/**
	 * The accounting object is created before it is registered; removePeer unregisters the object
	 * created here.
	 */
	void addPeer(RadiusPeer peer)
	{
		if (registrationEnabled)
		{
			peer.createAccountingMI();
			// REGISTER MI
			SspSM.getInstance().registerAccMIPOA(peer.getAccountingMI());
		}
	}

	void removePeer(RadiusPeer peer)
	{
		if (registrationEnabled)
		{
			// UNREGISTER MI
			SspSM.getInstance().unregisterAccMIPOA(peer.getAccountingMI());
		}
	}

	public void restart(String pluginName) {
	}

	public void restartComplete(String pluginName, boolean status) {
	}

	public void stop(String pluginName)
	{
	}


	/**
	 * Returns null when the peer group has no active peer.
	 */
	public InetAddress getActivePeerAddress() {
		RadiusPeer activePeer = peerGroup.getActivePeer();
		if (activePeer != null) return activePeer.getAddress();
		return null;
	}

	/**
	 * Returns -1 when the peer group has no active peer.
	 */
	public int getActivePeerPort() {
		RadiusPeer activePeer = peerGroup.getActivePeer();
		if (activePeer != null) return activePeer.getPort();
		return -1;
	}
	
	/**
	 * The three writers share the listener name and differ only by the level byte. The defaults
	 * set here hold until loadConfig overwrites domainName, trusted and rksPair.
	 */
	private final void initDefaults() {
		errorLog = LogWriter.getLogWriter("RksEventListener", (byte)50);
		infoLog = LogWriter.getLogWriter("RksEventListener", (byte)20);
		eventDebugLog = LogWriter.getLogWriter("RksEventListener", (byte)10);
		defaultBcId = new byte[] {48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48};
		domainName = null;
		trusted = true;
		rksPair = null;
		publisher = null;
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
		registrationEnabled = true;
	}
	
	public RksEventListener()
	{
		super();
		initDefaults();
	}
	
	/**
	 * Passing false keeps every other default but turns off SspSM registration in addPeer and
	 * removePeer.
	 */
	public RksEventListener(boolean registrationEnabled)
	{
		super();
		initDefaults();
		this.registrationEnabled = registrationEnabled;
	}
	
	
	
	
}

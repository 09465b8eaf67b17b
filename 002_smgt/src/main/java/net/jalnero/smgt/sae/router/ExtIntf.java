/*
 * Holds the attributes of one subscriber interface and hands them out through getters that turn
 * unset values into "", IpAddressUtil.UNKNOWN_INET_ADDRESS or -1. When the class loads, a static
 * initializer reflects over the public fields of EventAttribute and builds, for each field value,
 * a table of matching setter methods keyed by value type. init(EventAttr[]) uses that table to
 * call the right setter for each attribute. writeExternal and readExternal store the fields as a
 * version number, a length and an inner byte payload, and getOpaqueState wraps that in an
 * optionally gzipped object stream. getVirtualRouterName, toString and the NAS IP fallback read
 * routerDriver, so it must be set before they are called.
 */
package net.jalnero.smgt.sae.router;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.lib.util.OptimizedObjectInputStream;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.dhcp.DhcpPacketImpl;
import net.jalnero.smgt.sae.dhcp.DhcpUtil;
import net.jalnero.smgt.sae.event.EventAttr;
import net.jalnero.smgt.sae.event.EventAttributeType;

public class ExtIntf extends DefaultICC implements Externalizable,
		SubscriberInfo, InterfaceClassificationContext, RouterStateHolder
{
	static final long serialVersionUID = -8573035715924108371L;
	private static LogWriter errorLog = LogWriter.getLogWriter("ExtIntf",
			(byte) 50),
			warnLog = LogWriter.getLogWriter("ExtIntf", (byte) 20),
			debugLog = LogWriter.getLogWriter("ExtIntf", (byte) 10);
	/**
	 * Maps each EventAttribute field value to a Map from EventAttributeType to the setter Method
	 * taking that type; filled once by the static initializer and read only by init.
	 */
	private static Map attributeSetters = new HashMap(25);

	/**
	 * readExternal accepts this version and the one before it; version 1 stored the IP mask as
	 * address bytes rather than an int.
	 */
	private static final int FORMAT_VERSION = 2;

	private String interfaceName;
	/**
	 * True when getInterfaceName made up the name from the user IP, so getId leaves that name out.
	 */
	private boolean defaultIfName;
	/**
	 * Null after the no-arg constructor until setRouterDriver or copy sets it.
	 */
	protected RouterDriver routerDriver;
	/**
	 * Once non-null, setUserIpAddress rejects any different address.
	 */
	private InetAddress userIpAddress;
	private String ifAlias;
	private String ifDesc;
	private int ifIndex;
	private String nasPortId;
	private int nasPort;
	private InetAddress nasIp;
	private String radiusClass;
	private String serviceBundle;
	private String loginName;
	private InetAddress ipAddress;
	private int ipMask;
	private int mtu;
	private InetAddress broadcastAddr;
	private long interfaceSpeed;
	private byte[] macAddress;
	private byte[] dhcpPacket;
	private String sessionId;
	private String loginType;
	private long sessionTimeout;
	private long sessionUpdateTime;
	private String interfaceType;
	private InetAddress tunnelServerIpAddress;
	private int tunnelServerIpMask;
	private int tunnelId;
	private int tunnelSessionId;
	private InetAddress remoteTunnelIpAddress;
	private int remoteTunnelId;
	private int remoteTunnelSessionId;
	private String remoteHostName;

	/**
	 * Class objects filled lazily through loadClass the first time each is needed.
	 */
	static Class eventAttributeClass, extIntfClass, stringClass,
			byteArrayClass;

	static
	{
		// With array=false, loadClass returns the component type, so this array descriptor yields
		// the EventAttribute class itself.
		if (eventAttributeClass == null)
			eventAttributeClass = loadClass(
					"[Lnet.jalnero.smgt.sae.event.EventAttribute;", false);
		// Each field is read with get(null) below, so an instance field would throw there and the
		// initializer would fail with an AssertionError.
		Field[] f = eventAttributeClass.getFields();
		for (int ii = 0; ii < f.length; ++ii)
		{
			try
			{
				String name = f[ii].getName();
				// Names starting with an underscore get no setter table.
				if (name.startsWith("_"))
					continue;
				// The first underscore-separated token is dropped and each later token is
				// capitalized; for example, a field named X_NAS_PORT_ID gives setNasPortId.
				StringTokenizer t = new StringTokenizer(name, "_");
				if (!t.hasMoreTokens())
					continue;
				t.nextToken(); // Prefix
				StringBuffer mn = new StringBuffer("set");
				while (t.hasMoreTokens())
				{
					String part = t.nextToken();
					// StringTokenizer never returns empty tokens, so substring(0, 1) always has a
					// character to take.
					mn.append(part.substring(0, 1).toUpperCase());
					mn.append(part.substring(1).toLowerCase());
				}
				Object key = f[ii].get(null);
				Map h = new HashMap(4);
				String methodName = mn.toString();
				// The table is registered before any lookup, so a constant with no matching setter
				// still has an empty table, and init then reports an unsupported value type rather
				// than an unsupported attribute.
				attributeSetters.put(key, h);
				Class targetClass = (extIntfClass == null) ? (extIntfClass = loadClass(
						"[Lnet.jalnero.smgt.sae.router.ExtIntf;", false))
						: extIntfClass;
				// Each try probes one parameter type, and a missing overload is simply left out;
				// setIpMask, for instance, has int and byte[] overloads, so its table holds
				// EAT_LONG and EAT_OPAQUE.
				try
				{
					h.put(EventAttributeType.EAT_STRING,
							targetClass.getMethod(methodName, new Class[]
							{ (stringClass == null) ? (stringClass = loadClass(
									"[Ljava.lang.String;", false)) : stringClass }));
				}
				catch (NoSuchMethodException e)
				{
				}
				try
				{
					// EAT_LONG values map to int parameters, which matches the Integer that init
					// builds for discriminator case 0.
					h.put(EventAttributeType.EAT_LONG, targetClass.getMethod(
							methodName, new Class[]
							{ Integer.TYPE }));
				}
				catch (NoSuchMethodException e)
				{
				}
				try
				{
					h.put(EventAttributeType.EAT_LONG_LONG, targetClass
							.getMethod(methodName, new Class[]
							{ Long.TYPE }));
				}
				catch (NoSuchMethodException e)
				{
				}
				try
				{
					// With array=true, loadClass keeps "[B" itself, which is byte[].
					h.put(EventAttributeType.EAT_OPAQUE, targetClass.getMethod(
							methodName, new Class[]
							{ (byteArrayClass == null) ? (byteArrayClass = loadClass(
									"[B", true)) : byteArrayClass }));
				}
				catch (NoSuchMethodException e)
				{
					continue;
				}
			}
			catch (Throwable e)
			{
				// Should not happen
				throw new AssertionError("ExtIntf initializer failed: " + e);
			}
		}

	}

	/**
	 * An ipMask of -1 means no mask is known; both constructors call this before setting anything
	 * else.
	 */
	private final void initDefaults()
	{
		defaultIfName = false;
		ipMask = -1;
		interfaceType = "IP";
	}

	/**
	 * Needed by Externalizable deserialization, which calls readExternal afterwards; routerDriver
	 * stays null here.
	 */
	public ExtIntf()
	{
		initDefaults();
	}

	/**
	 * Stamps sessionUpdateTime with the current time in milliseconds; writeExternal and
	 * readExternal keep that value.
	 */
	public ExtIntf(RouterDriver rd, InetAddress userIp, long sessionTimeout)
	{
		initDefaults();
		this.routerDriver = rd;
		this.userIpAddress = userIp;
		this.sessionTimeout = sessionTimeout;
		this.sessionUpdateTime = System.currentTimeMillis();
	}

	public void setRouterDriver(RouterDriver rd)
	{
		this.routerDriver = rd;
	}

	/**
	 * The state handle cannot be set, read or updated; getOpaqueState is the way to get this
	 * object's state as bytes.
	 */
	public void setStateHandle(RouterSerializable am)
	{
		throw new UnsupportedOperationException("StateHandle can not be set");
	}

	public RouterSerializable getStateHandle()
	{
		throw new UnsupportedOperationException("StateHandle can not be read");
	}

	/**
	 * Runs writeExternal through an object stream, gzipped when Main.isCompressSerializedData() is
	 * true; logs the error and returns null on an IOException.
	 */
	public byte[] getOpaqueState()
	{
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		try
		{
			OptimizedObjectOutputStream oos = Main.isCompressSerializedData() ? new OptimizedObjectOutputStream(
					new GZIPOutputStream(bas))
					: new OptimizedObjectOutputStream(bas);
			oos.writeObject(this);
			// Closing flushes the object stream and, with compression, finishes the gzip data;
			// taking the bytes before this would give an incomplete result.
			oos.close();
			return bas.toByteArray();
		}
		catch (IOException e)
		{
			errorLog.println("Could not create OpaqueState: " + e);
			return null;
		}
	}

	public String getInterfaceName()
	{
		// Default value, if not set explicit
		if (interfaceName == null && userIpAddress != null)
		{
			interfaceName = "ip" + userIpAddress.getHostAddress();
			defaultIfName = true;
		}
		return interfaceName;
	}

	public String getIfAlias()
	{
		// Like the other string getters, maps null to ""; writeExternal depends on this because
		// writeUTF throws on null.
		return (ifAlias == null) ? "" : ifAlias;
	}

	public String getIfDesc()
	{
		return (ifDesc == null) ? "" : ifDesc;
	}

	public int getIfIndex()
	{
		return ifIndex;
	}

	public String getNasPortId()
	{
		return (nasPortId == null) ? "" : nasPortId;
	}

	public int getNasPort()
	{
		return nasPort;
	}

	public String getRadiusClass()
	{
		return (radiusClass == null) ? "" : radiusClass;
	}

	public String getServiceBundle()
	{
		return (serviceBundle == null) ? "" : serviceBundle;
	}

	public InetAddress getUserIpAddress()
	{
		// Callers get the unknown-address constant rather than null.
		return (userIpAddress == null) ? IpAddressUtil.UNKNOWN_INET_ADDRESS
				: userIpAddress;
	}

	public String getPppLoginName()
	{
		return (loginName == null) ? "" : loginName;
	}

	public InetAddress getIpAddress()
	{
		return (ipAddress == null) ? IpAddressUtil.UNKNOWN_INET_ADDRESS
				: ipAddress;
	}

	public int getIpMask()
	{
		return ipMask;
	}

	public int getMtu()
	{
		return mtu;
	}

	public InetAddress getBroadcastAddr()
	{
		return (broadcastAddr == null) ? IpAddressUtil.UNKNOWN_INET_ADDRESS
				: broadcastAddr;
	}

	public String getVirtualRouterName()
	{
		// Throws NullPointerException while routerDriver is unset.
		return routerDriver.getRouterName();
	}

	public long getInterfaceSpeed()
	{
		return interfaceSpeed;
	}

	/**
	 * An explicitly set NAS IP wins, then the driver's NAS IP, then the unknown-address constant.
	 */
	public InetAddress getNasIp()
	{
		if (nasIp != null) return nasIp;
		InetAddress ip = routerDriver.getNasIp();
		return (ip == null) ? IpAddressUtil.UNKNOWN_INET_ADDRESS : ip;
	}

	/**
	 * Reports false for every capability code.
	 */
	public boolean hasCapability(int what)
	{
		return false;
	}

	public String getSessionId()
	{
		return (sessionId==null)?"":sessionId;
	}
	
	public String getMacAddress()
	{
		return (macAddress==null)?"":DhcpUtil.formatMacAddress(macAddress);
	}
	
	/**
	 * Returns the stored array itself, so changing it changes this object.
	 */
	public byte[] getDhcpOptions()
	{
		return dhcpPacket;
	}
	
	public String getPrimaryUserName()
	{
		return (loginName==null)?"":loginName;
	}
	
	public InetAddress getUserIp()
	{
		return (userIpAddress==null)?IpAddressUtil.UNKNOWN_INET_ADDRESS:userIpAddress;
	}
	
	/**
	 * Gives the address length in bits: 32 for a 4-byte IPv4 address, 128 for a 16-byte IPv6
	 * address, and -1 when no user IP is known.
	 */
	public int getUserIpMask()
	{
		return (userIpAddress==null) || IpAddressUtil.UNKNOWN_INET_ADDRESS.equals(userIpAddress) ?
				-1 :
				userIpAddress.getAddress().length << 3;
	}
	
	/**
	 * The order of checks sets precedence: a MAC address wins over a login name. The
	 * unknown-address test here compares by reference.
	 */
	public UserType getUserType()
	{
		if (macAddress != null)
			return UserType.ADDRESS_USER;
		else if (loginName != null)
			return UserType.AUTHINTF_USER;
		else if (userIpAddress==null || userIpAddress==IpAddressUtil.UNKNOWN_INET_ADDRESS)
			return UserType.INTF_USER;
		else
			return UserType.STATICIP_USER;
	}
	
	public String getId()
	{
		StringBuffer b = new StringBuffer();
		if (userIpAddress!=null)
			b.append(userIpAddress.getHostAddress());
		if (sessionId!=null)
			b.append(":").append(sessionId);
		if (interfaceName!=null && !defaultIfName)
			b.append(":").append(interfaceName);
		return b.toString();
	}

	/*
	 * Attribute setter methods
	 */
	public void setInterfaceName(String name)
	{
		this.interfaceName = name;
	}

	public void setIfAlias(String alias)
	{
		this.ifAlias = alias;
	}

	public void setIfDescr(String descr)
	{
		this.ifDesc = descr;
	}

	public void setIfIndex(int index)
	{
		this.ifIndex = index;
	}

	public void setNasPortId(String portId)
	{
		this.nasPortId = portId;
	}

	public void setNasPort(int port)
	{
		this.nasPort = port;
	}

	/**
	 * InetAddress.getByAddress accepts only 4 or 16 bytes; other lengths become an
	 * IllegalArgumentException.
	 */
	public void setNasIp(byte[] addr)
	{
		try
		{
			nasIp = InetAddress.getByAddress(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(
					"Cannot parse NAS IP address: " + e);
		}
	}

	public void setRadiusClass(String rc)
	{
		this.radiusClass = rc;
	}

	public void setServiceBundle(String sb)
	{
		this.serviceBundle = sb;
	}

	public void setLoginName(String name)
	{
		this.loginName = name;
	}

	/**
	 * Setting the same address again is allowed; only a different one is refused, including after
	 * the constructor has set it.
	 */
	public void setUserIpAddress(byte[] addr)
	{
		try
		{
			InetAddress ip = InetAddress.getByAddress(addr);
			if (userIpAddress != null && !userIpAddress.equals(ip))
				throw new IllegalArgumentException(
						"Cannot change userIP address");
			userIpAddress = ip;
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Cannot parse IP address: " + e);
		}
	}

	public void setIpAddress(byte[] addr)
	{
		try
		{
			ipAddress = InetAddress.getByAddress(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Cannot parse IP address: " + e);
		}
	}

	/**
	 * Converts the mask bytes to an int and then, through IpAddressUtil, to the value kept in
	 * ipMask; readExternal uses this for version 1 data.
	 */
	public void setIpMask(byte[] mask)
	{
		try
		{
			ipMask = IpAddressUtil.maskIntToPrefixLength(IpAddressUtil
					.getInteger(mask));
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException("Cannot parse IP address: " + e);
		}
	}

	/**
	 * Stored as given, without conversion; init calls this overload for EAT_LONG values.
	 */
	public void setIpMask(int mask)
	{
		this.ipMask = mask;
	}

	public void setMtu(int mtu)
	{
		this.mtu = mtu;
	}

	public void setBroadcastAddr(byte[] addr)
	{
		try
		{
			broadcastAddr = InetAddress.getByAddress(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Cannot parse IP address: " + e);
		}
	}

	public void setInterfaceSpeed(long speed)
	{
		this.interfaceSpeed = speed;
	}

	/**
	 * Keeps the caller's array itself; a non-null value makes getUserType return ADDRESS_USER.
	 */
	public void setMacAddress(byte[] mac)
	{
		this.macAddress = mac;
	}

	public void setDhcpPacket(byte[] packet)
	{
		this.dhcpPacket = packet;
	}

	public void setSessionId(String id)
	{
		this.sessionId = id;
	}

	public void setLoginType(String type)
	{
		this.loginType = type;
	}

	/**
	 * Stores the normalized value back into the field. For example, a type of "PPP" with a
	 * non-empty login name becomes "ADDR" and then "AUTHADDR".
	 */
	public String getLoginType()
	{
		// Unknown login types fall back to ADDR
		if (loginType == null
				|| !loginType.equals("INTF") && !loginType.equals("AUTHINTF")
				&& !loginType.equals("ADDR") && !loginType.equals("AUTHADDR"))
			loginType = "ADDR";
		if (loginName != null && loginName.length() > 0)
		{
			if (loginType.equals("INTF"))
				loginType = "AUTHINTF";
			else if (loginType.equals("ADDR"))
				loginType = "AUTHADDR";
		}
		return loginType;
	}

	public void setSessionTimeout(long timeout)
	{
		this.sessionTimeout = timeout;
	}

	public long getSessionTimeout()
	{
		return sessionTimeout;
	}

	public long getSessionUpdateTime()
	{
		return sessionUpdateTime;
	}

	public String getInterfaceType()
	{
		return interfaceType;
	}

	public void setInterfaceType(String type)
	{
		this.interfaceType = type;
	}

	public InetAddress getTunnelServerIpAddress()
	{
		return tunnelServerIpAddress;
	}

	public int getTunnelServerIpMask()
	{
		return tunnelServerIpMask;
	}

	public int getTunnelId()
	{
		return tunnelId;
	}

	public int getTunnelSessionId()
	{
		return tunnelSessionId;
	}

	public InetAddress getRemoteTunnelIpAddress()
	{
		return remoteTunnelIpAddress;
	}

	public int getRemoteTunnelId()
	{
		return remoteTunnelId;
	}

	public int getRemoteTunnelSessionId()
	{
		return remoteTunnelSessionId;
	}

	public String getRemoteHostName()
	{
		return remoteHostName;
	}

	public void setTunnelServerIpAddress(byte[] addr)
	{
		try
		{
			tunnelServerIpAddress = InetAddress.getByAddress(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(
					"Cannot parse local tunnel IP address: " + e);
		}
	}

	/**
	 * getByName also accepts host names and resolves them, unlike the byte[] overload.
	 */
	public void setTunnelServerIpAddress(String addr)
	{
		try
		{
			tunnelServerIpAddress = InetAddress.getByName(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(
					"Cannot parse local tunnel IP address '" + addr + "': "
							+ e);
		}
	}

	public void setTunnelServerIpMask(int mask)
	{
		this.tunnelServerIpMask = mask;
	}

	/**
	 * Follows the same conversion path as setIpMask(byte[]) but through IpAddressUtil.getInt.
	 */
	public void setTunnelServerIpMask(byte[] mask)
	{
		try
		{
			tunnelServerIpMask = IpAddressUtil
					.maskIntToPrefixLength(IpAddressUtil.getInt(mask));
		}
		catch (NumberFormatException e)
		{
			throw new IllegalArgumentException(
					"Cannot parse tunnel server IP mask: " + e);
		}
	}

	public void setTunnelId(int id)
	{
		this.tunnelId = id;
	}

	public void setTunnelSessionId(int id)
	{
		this.tunnelSessionId = id;
	}

	public void setRemoteTunnelId(int id)
	{
		this.remoteTunnelId = id;
	}

	public void setRemoteTunnelSessionId(int id)
	{
		this.remoteTunnelSessionId = id;
	}

	public void setRemoteHostName(String name)
	{
		this.remoteHostName = name;
	}

	public void setRemoteTunnelIpAddress(byte[] addr)
	{
		try
		{
			remoteTunnelIpAddress = InetAddress.getByAddress(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(
					"Cannot parse remote tunnel IP address: " + e);
		}
	}

	public void setRemoteTunnelIpAddress(String addr)
	{
		try
		{
			remoteTunnelIpAddress = InetAddress.getByName(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(
					"Cannot parse remote tunnel IP address '" + addr + "': "
							+ e);
		}
	}
	
	/*
	 * Private methods
	 */
	private static final InetAddress readInetAddress(ObjectInput input)
			throws IOException
	{
		// A length of zero or less means null, matching writeInetAddress, which writes 0 for null.
		int l = input.readInt();
		if (l > 0)
		{
			byte[] b = new byte[l];
			input.readFully(b);
			try
			{
				return InetAddress.getByAddress(b);
			}
			catch (UnknownHostException e)
			{
				throw new IOException("Cannot read InetAddress: " + e);
			}
		}
		else
			return null;
	}

	/**
	 * Writes an int length (4 or 16) followed by the raw address bytes.
	 */
	private static final void writeInetAddress(ObjectOutput output,
			InetAddress a) throws IOException
	{
		if (a == null)
			output.writeInt(0);
		else
		{
			output.writeInt(a.getAddress().length);
			output.write(a.getAddress());
		}
	}

	/*
	 * INTERFACE: Externalizable Methods
	 */
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException
	{
		// The outer format is a version, a payload length and the payload; with a version below 1
		// none of the fields are read and the defaults stay.
		int version = input.readInt();
		int l = input.readInt();
		byte[] raw = new byte[l];
		input.readFully(raw);
		// The outer stream has already consumed the whole payload, so it ends up positioned after
		// this record however much of the payload the fields below read.
		input = new OptimizedObjectInputStream(new ByteArrayInputStream(raw));
		if (version >= FORMAT_VERSION - 1)
		{
			interfaceName = input.readUTF();
			// Restored so getId keeps leaving out a made-up interface name.
			defaultIfName = input.readBoolean();
			userIpAddress = readInetAddress(input);
			ifAlias = input.readUTF();
			// Empty strings turn back into null, undoing the null-to-"" mapping the getters apply
			// when writing.
			if (ifAlias.length() == 0) ifAlias = null;
			ifDesc = input.readUTF();
			if (ifDesc.length() == 0) ifDesc = null;
			ifIndex = input.readInt();
			nasPortId = input.readUTF();
			if (nasPortId.length() == 0) nasPortId = null;
			nasPort = input.readInt();
			radiusClass = input.readUTF();
			if (radiusClass.length() == 0) radiusClass = null;
			serviceBundle = input.readUTF();
			if (serviceBundle.length() == 0) serviceBundle = null;
			loginName = input.readUTF();
			if (loginName.length() == 0) loginName = null;
			ipAddress = readInetAddress(input);
			// Version 1 stored the mask as an address and converts it through setIpMask; later
			// versions store the int directly.
			if (version == FORMAT_VERSION - 1)
				this.setIpMask(readInetAddress(input).getAddress());
			else
				ipMask = input.readInt();
			mtu = input.readInt();
			broadcastAddr = readInetAddress(input);
			interfaceSpeed = input.readLong();
			int macAddrLen = input.readInt();
			// -1 stands for null, while 0 gives an empty array.
			if (macAddrLen >= 0)
			{
				macAddress = new byte[macAddrLen];
				input.readFully(macAddress);
			}
			int dhcpPacketLen = input.readInt();
			if (dhcpPacketLen >= 0)
			{
				dhcpPacket = new byte[dhcpPacketLen];
				input.readFully(dhcpPacket);
			}
			sessionId = input.readUTF();
			if (sessionId.length() == 0) sessionId = null;
			loginType = input.readUTF();
			if (loginType.length() == 0) loginType = null;
			sessionTimeout = input.readLong();
			sessionUpdateTime = input.readLong();
		}
		// Closes only the inner stream over the payload copy, not the caller's stream.
		input.close();
	}

	/**
	 * Fields must be written in exactly the order readExternal reads them; the payload goes to a
	 * side buffer first so its length can be written ahead of it.
	 */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		OptimizedObjectOutputStream oi = new OptimizedObjectOutputStream(bas);
		// getInterfaceName may make up the name and set defaultIfName, so it must run before
		// defaultIfName is written.
		oi.writeUTF(getInterfaceName());
		oi.writeBoolean((defaultIfName));
		writeInetAddress(oi, userIpAddress);
		oi.writeUTF(getIfAlias());
		oi.writeUTF(getIfDesc());
		oi.writeInt(ifIndex);
		oi.writeUTF(getNasPortId());
		oi.writeInt(nasPort);
		oi.writeUTF(getRadiusClass());
		oi.writeUTF(getServiceBundle());
		oi.writeUTF((loginName==null)?"":loginName);
		writeInetAddress(oi, ipAddress);
		oi.writeInt(ipMask);
		oi.writeInt(mtu);
		writeInetAddress(oi, broadcastAddr);
		oi.writeLong(interfaceSpeed);
		if (macAddress == null)
			oi.writeInt(-1);
		else
		{
			oi.writeInt(macAddress.length);
			oi.write(macAddress);
		}
		if (dhcpPacket == null)
			oi.writeInt(-1);
		else
		{
			oi.writeInt(dhcpPacket.length);
			oi.write(dhcpPacket);
		}
		oi.writeUTF(getSessionId());
		// getLoginType normalizes and stores the type, so the stored value is always one of the
		// four known types.
		oi.writeUTF(getLoginType());
		oi.writeLong(sessionTimeout);
		oi.writeLong(sessionUpdateTime);
		// Closing flushes everything into bas before its size and bytes are taken.
		oi.close();
		output.writeInt(FORMAT_VERSION);
		output.writeInt(bas.size());
		output.write(bas.toByteArray());
	}

	/**
	 * Applies the attributes in order and stops at the first failure with an
	 * IllegalArgumentException. Earlier attributes stay applied, and a discriminator outside 0 to
	 * 3 calls no setter.
	 */
	public void init(EventAttr[] attrs) throws IllegalArgumentException
	{
		for (int ii = 0; ii < attrs.length; ++ii)
		{
			try
			{
				// The attribute type must equal one of the field values read by the static
				// initializer to find a table.
				Map h = (Map) attributeSetters.get(attrs[ii].type);
				if (h == null) throw new IllegalArgumentException(
						"Ignored unsupported EventAttribute: "
								+ attrs[ii].type);
				Method m = (Method) h.get(attrs[ii].value.discriminator());
				if (m == null) throw new IllegalArgumentException(
						"Unsupported event attribute type "
								+ attrs[ii].value.discriminator());
				// Each case unboxes the value with the accessor that fits the setter's parameter
				// type chosen by the table lookup.
				switch (attrs[ii].value.discriminator().value())
				{
				case 0:
					m.invoke(this, new Object[]
					{ new Integer(attrs[ii].value.longVal()) });
					break;
				case 1:
					m.invoke(this, new Object[]
					{ new Long(attrs[ii].value.longLongVal()) });
					break;
				case 2:
					m.invoke(this, new Object[]
					{ attrs[ii].value.stringVal() });
					break;
				case 3:
					m.invoke(this, new Object[]
					{ attrs[ii].value.opaqueVal() });
					break;
				}

			}
			catch (IllegalAccessException e)
			{
				throw new IllegalArgumentException(
						"Can not access attribute type: " + attrs[ii].type
								+ " [" + e + ']');
			}
			catch (InvocationTargetException e)
			{
				throw new IllegalArgumentException("Attribute: "
						+ attrs[ii].type + " cause exception [" + e + ']');
			}
		}
	}

	/**
	 * Calls getInterfaceName, which may set a made-up name, and getVirtualRouterName, which needs
	 * routerDriver; the DHCP bytes are shown by parsing them with DhcpPacketImpl.
	 */
	public String toString()
	{
		StringBuffer b = new StringBuffer();
		b.append("ExtIntf { ");
		b.append("interfaceName=").append(getInterfaceName()).append(", ");
		b.append("defaultIfName=").append(defaultIfName).append(", ");
		b.append("virtualRouterName=").append(getVirtualRouterName()).append(
				", ");
		b.append("userIpAddress=").append(
				(userIpAddress == null) ? "null" : userIpAddress
						.getHostAddress()).append(", ");
		b.append("ifAlias=").append(ifAlias).append(", ");
		b.append("ifDescr=").append(ifDesc).append(", ");
		b.append("ifIndex=").append(ifIndex).append(", ");
		b.append("nasPortId=").append(nasPortId).append(", ");
		b.append("nasPort=").append(nasPort).append(", ");
		b.append("radiusClass=").append(radiusClass).append(", ");
		b.append("serviceBundle=").append(serviceBundle).append(", ");
		b.append("loginName=").append(loginName).append(", ");
		b.append("ipAddress=").append(
				(ipAddress == null) ? "null" : ipAddress.getHostAddress())
				.append(", ");
		b.append("ipMask=").append(ipMask).append(", ");
		b.append("mtu=").append(mtu).append(", ");
		b.append("broadcastAddr=").append(
				(broadcastAddr == null) ? "null" : broadcastAddr
						.getHostAddress()).append(", ");
		b.append("interfaceSpeed=").append(interfaceSpeed).append(", ");
		b.append("macAddress=").append(
				(macAddress == null) ? "null" : DhcpUtil
						.formatMacAddress(macAddress)).append(", ");
		b.append("dhcpPacket=").append(
				(dhcpPacket == null) ? "null"
						: new DhcpPacketImpl(dhcpPacket).toString()).append(
				", ");
		b.append("sessionId=").append(sessionId).append(", ");
		b.append("loginType=").append(loginType).append(", ");
		b.append("sessionTimeout=").append(sessionTimeout).append(", ");
		b.append("sessionUpdateTime=").append(sessionUpdateTime).append(" }");
		return b.toString();
	}

	/**
	 * Copies references, so arrays are shared with from. sessionTimeout, sessionUpdateTime,
	 * interfaceType and the tunnel fields keep this object's values.
	 */
	public void copy(ExtIntf from)
	{
		interfaceName = from.interfaceName;
		// Clears the flag on both objects, so the copied name counts as explicit and shows up in
		// getId for either one.
		from.defaultIfName = false;
		defaultIfName = false;
		routerDriver = from.routerDriver;
		userIpAddress = from.userIpAddress;
		ifAlias = from.ifAlias;
		ifDesc = from.ifDesc;
		ifIndex = from.ifIndex;
		nasPortId = from.nasPortId;
		nasPort = from.nasPort;
		radiusClass = from.radiusClass;
		serviceBundle = from.serviceBundle;
		loginName = from.loginName;
		ipAddress = from.ipAddress;
		ipMask = from.ipMask;
		mtu = from.mtu;
		broadcastAddr = from.broadcastAddr;
		interfaceSpeed = from.interfaceSpeed;
		macAddress = from.macAddress;
		dhcpPacket = from.dhcpPacket;
		sessionId = from.sessionId;
		loginType = from.loginType;
	}

	public void updateStateHandle(RouterSerializable am) throws RouterException
	{
		throw new UnsupportedOperationException("StateHandle can not be updated");
	}

	public InterfaceClassificationContext getImplClass() {
		return this;
	}
	
	public String getVpnName() {
		return null;
	}

	/**
	 * Class.forName takes an array descriptor, and array=false unwraps it to the element class. A
	 * ClassNotFoundException becomes a NoClassDefFoundError and is thrown unchecked through
	 * rethrow.
	 */
	static Class loadClass(String name, boolean array)
	{

		try
		{
			try
			{
				Class c = Class.forName(name);
				if (!array) c = c.getComponentType();
				return c;
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError().initCause(e);
			}
		}
		catch (Throwable exception)
		{
			throw rethrow(exception);
		}
	}

	/**
	 * T is erased, so the cast does no check and t is thrown unchanged without being declared; the
	 * return type lets callers write "throw rethrow(e)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T
	{

		throw (T) t;
	}
}

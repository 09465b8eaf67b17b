/*
 * Moves the two record keeping server endpoints and the correlation id through a fixed 40-byte
 * body, 44 bytes with the header. Each IPv4 address and port is followed by two zero bytes.
 * generateCorrelationId builds an id from the clock, the default time zone and a counter shared by
 * every instance.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.TimeZone;

/**
 * Event-Generation-Info: the primary and secondary record keeping servers (IPv4 address and
 * port) the CMTS sends its event messages to, and the 24-byte billing correlation id of the gate.
 */
public class EventGenInfo extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 8);

	private static int eventCounter;

	private byte[] primaryRKSIp = new byte[4];
	private short primaryRKSPort;
	private byte[] secondRKSIp = new byte[4];
	private short secondRKSPort;
	private byte[] correlationId = new byte[24];

	public EventGenInfo()
	{
		super(8, 1);
	}

	/**
	 * A billing correlation id: 4 bytes of time in seconds, the element id (the application
	 * manager id, 8 US-ASCII characters), the time zone (8 characters: daylight flag, sign, hhmmss)
	 * and a 4-byte event counter.
	 */
	public static byte[] generateCorrelationId(int appManagerId) throws UnsupportedEncodingException
	{
		TimeZone tz = TimeZone.getDefault();
		int offset = tz.getRawOffset() / 1000;
		// getRawOffset leaves daylight saving out, and the flag comes from the current date.
		// Outside daylight time, an offset of +19800 s gives "0+053000" and one of -18000 s gives
		// "0-050000".
		String zone = (tz.inDaylightTime(new java.util.Date()) ? "1" : "0") + (offset < 0 ? '-' : '+')
			+ two(Math.abs(offset) / 3600) + two(Math.abs(offset) / 60 % 60) + two(Math.abs(offset) % 60);
		// Eight spaces go in front, then the last eight characters are kept: id 42 becomes six
		// spaces and "42", while 123456789 keeps only "23456789".
		String element = "        " + appManagerId;
		int count;
		synchronized (EventGenInfo.class)
		{
			// The class lock gives concurrent callers distinct counts; the int counter wraps after
			// Integer.MAX_VALUE.
			count = ++eventCounter;
		}
		// 4 + 8 + 8 + 4 bytes fill the 24-byte buffer exactly, and US-ASCII is a charset every
		// Java platform supports.
		return ByteBuffer.allocate(24).putInt((int) (System.currentTimeMillis() / 1000))
			.put(element.substring(element.length() - 8).getBytes("US-ASCII"))
			.put(zone.getBytes("US-ASCII")).putInt(count).array();
	}

	private static String two(int n)
	{
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	private static byte[] ipv4(InetAddress address)
	{
		if (address == null)
		{
			return new byte[4];
		}
		// Only four-byte addresses are accepted, so the body keeps its fixed layout, and null
		// stands for 0.0.0.0.
		if (!(address instanceof Inet4Address))
		{
			throw new IllegalArgumentException("RKS address must be IPv4: " + address);
		}
		return address.getAddress();
	}

	public void setPrimaryRKSIp(InetAddress address)
	{
		primaryRKSIp = ipv4(address);
	}

	public void setPrimaryRKSPort(short port)
	{
		primaryRKSPort = port;
	}

	public void setSecondRKSIp(InetAddress address)
	{
		secondRKSIp = ipv4(address);
	}

	public void setSecondRKSPort(short port)
	{
		secondRKSPort = port;
	}

	public byte[] getCorrelationId()
	{
		return correlationId;
	}

	public void setCorrelationId(byte[] correlationId)
	{
		// The array is stored, not copied, and read later fills that same array in place; null
		// fails here with NullPointerException.
		if (correlationId.length != 24)
		{
			throw new IllegalArgumentException("A billing correlation id has 24 bytes");
		}
		this.correlationId = correlationId;
	}

	public void read(ByteBuffer bb, int length)
	{
		bb.get(primaryRKSIp);
		primaryRKSPort = bb.getShort();
		bb.getShort();
		bb.get(secondRKSIp);
		secondRKSPort = bb.getShort();
		bb.getShort();
		bb.get(correlationId);
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.put(primaryRKSIp).putShort(primaryRKSPort).putShort((short) 0)
			.put(secondRKSIp).putShort(secondRKSPort).putShort((short) 0).put(correlationId);
	}

	public String toString()
	{
		return "EventGenInfo(primary=" + hex(primaryRKSIp) + ':' + primaryRKSPort + ", secondary="
			+ hex(secondRKSIp) + ':' + secondRKSPort + ", bcid=" + hex(correlationId) + ")";
	}
}

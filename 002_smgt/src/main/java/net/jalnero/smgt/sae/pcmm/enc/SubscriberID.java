/*
 * Holds one subscriber address, read from and written as the raw address bytes of the object body;
 * the S-Type follows from the address family.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * Subscriber-ID: the subscriber's address, S-Type 1 for IPv4 and 2 for IPv6. The empty template
 * has S-Type 0, which the codec matches with either.
 */
public class SubscriberID extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 3);

	private InetAddress id;

	public SubscriberID()
	{
		super(3, 0);
	}

	public SubscriberID(InetAddress id)
	{
		this();
		this.id = id;
	}

	public InetAddress getId()
	{
		return id;
	}

	public byte getSubtype()
	{
		// Example: an Inet4Address gives 1, an Inet6Address 2, and an unset address 0.
		return (byte) (id == null ? 0 : id instanceof Inet6Address ? 2 : 1);
	}

	public void read(ByteBuffer bb, int length)
	{
		// length covers a 4-byte header, so an 8-byte object yields 4 address bytes and a 20-byte
		// one 16; getByAddress refuses any other count.
		byte[] addr = new byte[length - 4];
		bb.get(addr);
		try
		{
			id = InetAddress.getByAddress(addr);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException("Invalid Subscriber-ID length " + length);
		}
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.put(id.getAddress());
	}

	public boolean equals(Object o)
	{
		return o instanceof SubscriberID && String.valueOf(id).equals(String.valueOf(((SubscriberID) o).id));
	}

	public int hashCode()
	{
		return String.valueOf(id).hashCode();
	}

	public String toString()
	{
		return "SubscriberID(" + (id == null ? null : id.getHostAddress()) + ")";
	}
}

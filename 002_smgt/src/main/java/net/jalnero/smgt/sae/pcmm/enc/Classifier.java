/*
 * Moves a packet classifier between fields and a PCMM S-Num 6, S-Type 1 body. The fields are
 * written in one fixed order, and read takes them back in that same order. Ports and protocol are
 * shorts, so values above 32767 are held negative.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

/**
 * Classifier: protocol, DSCP/TOS field and mask, source and destination IPv4 address and port,
 * and priority of the packets a gate admits.
 */
public class Classifier extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 6);

	private short protocol;
	private byte tos;
	private byte tosMask;
	private byte[] source = new byte[4];
	private byte[] destination = new byte[4];
	private short sourcePort;
	private short destinationPort;
	private byte priority;

	public Classifier()
	{
		super(6, 1);
	}

	public Classifier(short protocol, byte tos, byte tosMask, InetAddress source, short sourcePort,
			InetAddress destination, short destinationPort, byte priority)
	{
		this();
		this.protocol = protocol;
		this.tos = tos;
		this.tosMask = tosMask;
		// A null address becomes 0.0.0.0.
		this.source = source == null ? new byte[4] : source.getAddress();
		this.sourcePort = sourcePort;
		this.destination = destination == null ? new byte[4] : destination.getAddress();
		this.destinationPort = destinationPort;
		this.priority = priority;
	}

	public void read(ByteBuffer bb, int length)
	{
		protocol = bb.getShort();
		tos = bb.get();
		tosMask = bb.get();
		bb.get(source);
		bb.get(destination);
		sourcePort = bb.getShort();
		destinationPort = bb.getShort();
		// Reads the 17 data bytes and leaves the three reserved bytes after priority unread.
		priority = bb.get();
	}

	protected void writeBody(ByteBuffer bb)
	{
		// With four-byte addresses the body is 20 bytes, 17 of data plus three zeros, so the
		// object is 24 bytes and needs no padding.
		bb.putShort(protocol).put(tos).put(tosMask).put(source).put(destination)
			.putShort(sourcePort).putShort(destinationPort).put(priority).put(new byte[3]);
	}

	public String toString()
	{
		try
		{
			// Ports are masked to print 0 to 65535, so (short) -1 shows as 65535. getByAddress
			// only fails for an address that is neither 4 nor 16 bytes long, and that is when the
			// fallback text appears.
			return "Classifier(protocol=" + protocol + ", tos=" + tos + '/' + tosMask + ", "
				+ InetAddress.getByAddress(source).getHostAddress() + ':' + (sourcePort & 0xFFFF) + " -> "
				+ InetAddress.getByAddress(destination).getHostAddress() + ':' + (destinationPort & 0xFFFF)
				+ ", priority=" + priority + ")";
		}
		catch (UnknownHostException e)
		{
			return "Classifier(?)";
		}
	}
}

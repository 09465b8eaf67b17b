/*
 * Wraps one octet count as a 64-bit long, read and written as exactly 8 bytes; it keeps the
 * inherited equals and hashCode.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Volume-Based Usage Limit: octets a gate may carry. */
public class VolumeUsageLimit extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 9);

	private long octets;

	public VolumeUsageLimit()
	{
		super(9, 1);
	}

	public VolumeUsageLimit(long octets)
	{
		this();
		this.octets = octets;
	}

	public long getOctets()
	{
		return octets;
	}

	public void read(ByteBuffer bb, int length)
	{
		octets = bb.getLong();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putLong(octets);
	}

	public String toString()
	{
		return "VolumeUsageLimit(" + octets + ")";
	}
}

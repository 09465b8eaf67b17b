/*
 * Carries an octet count as PCMM S-Num 13, S-Type 1 in an eight-byte body, 12 bytes with the
 * header. It defines no equals or hashCode, so two instances with the same count still compare
 * unequal.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Gate-Usage-Info: the octets the gate has carried. */
public class GateUsageInfo extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 13);

	private long octetCount;

	public GateUsageInfo()
	{
		super(13, 1);
	}

	public GateUsageInfo(long octetCount)
	{
		this();
		this.octetCount = octetCount;
	}

	public long getOctetCountInBytes()
	{
		return octetCount;
	}

	public void read(ByteBuffer bb, int length)
	{
		octetCount = bb.getLong();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putLong(octetCount);
	}

	public String toString()
	{
		return "GateUsageInfo(" + octetCount + ")";
	}
}

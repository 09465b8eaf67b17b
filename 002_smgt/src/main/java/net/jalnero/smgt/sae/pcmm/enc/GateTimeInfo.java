/*
 * Carries a seconds count as PCMM S-Num 12, S-Type 1 in a four-byte body, compared and hashed by
 * that count. read ignores length and always takes four bytes.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Gate-Time-Info: seconds the gate has been committed. */
public class GateTimeInfo extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 12);

	private int seconds;

	public GateTimeInfo()
	{
		super(12, 1);
	}

	public GateTimeInfo(int seconds)
	{
		this();
		this.seconds = seconds;
	}

	public int getSeconds()
	{
		return seconds;
	}

	public void read(ByteBuffer bb, int length)
	{
		seconds = bb.getInt();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putInt(seconds);
	}

	public boolean equals(Object o)
	{
		return o instanceof GateTimeInfo && ((GateTimeInfo) o).seconds == seconds;
	}

	public int hashCode()
	{
		return seconds;
	}

	public String toString()
	{
		return "GateTimeInfo(" + seconds + ")";
	}
}

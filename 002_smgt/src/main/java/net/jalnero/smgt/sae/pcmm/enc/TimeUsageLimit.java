/*
 * Wraps one 32-bit seconds count, read and written as a single int; two instances are equal
 * exactly when their counts match.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Time-Based Usage Limit: seconds a gate may stay committed. */
public class TimeUsageLimit extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 10);

	private int seconds;

	public TimeUsageLimit()
	{
		super(10, 1);
	}

	public TimeUsageLimit(int seconds)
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
		return o instanceof TimeUsageLimit && ((TimeUsageLimit) o).seconds == seconds;
	}

	public int hashCode()
	{
		// The count itself serves as the hash, consistent with equals comparing only seconds.
		return seconds;
	}

	public String toString()
	{
		return "TimeUsageLimit(" + seconds + ")";
	}
}

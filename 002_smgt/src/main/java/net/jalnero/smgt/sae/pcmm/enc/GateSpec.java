/*
 * Builds and parses the 12-byte Gate-Spec body for PCMM S-Num 5, S-Type 1: four single bytes, then
 * the four timers as shorts. The full constructor derives the flag byte from its arguments, while
 * read takes it as sent.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/**
 * Gate-Spec: flags (bit 0 the direction, set for upstream; bit 1 enables the DSCP/TOS overwrite),
 * DSCP/TOS overwrite and mask, session class, and the timers T1 to T4 in seconds.
 */
public class GateSpec extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 5);

	private byte flags;
	private byte tosOverwrite;
	private byte tosMask;
	private byte sessionClassId;
	private short[] timers = new short[4];

	public GateSpec()
	{
		super(5, 1);
	}

	public GateSpec(boolean upstream, byte tosOverwrite, byte tosMask, byte sessionClassId, short t1, short t2, short t3, short t4)
	{
		this();
		// Bit 1 is set whenever the overwrite byte or the mask is non-zero. Upstream with
		// overwrite 0x28 and mask 0xFC gives flags 3, and downstream with both zero gives 0.
		this.flags = (byte) ((upstream ? 1 : 0) | (tosOverwrite != 0 || tosMask != 0 ? 2 : 0));
		this.tosOverwrite = tosOverwrite;
		this.tosMask = tosMask;
		this.sessionClassId = sessionClassId;
		this.timers = new short[] {t1, t2, t3, t4};
	}

	public boolean isUpstream()
	{
		return (flags & 1) != 0;
	}

	public void read(ByteBuffer bb, int length)
	{
		// Keeps every flag bit from the wire, so isUpstream reflects bit 0 as sent; the timers
		// fill the existing array in place.
		flags = bb.get();
		tosOverwrite = bb.get();
		tosMask = bb.get();
		sessionClassId = bb.get();
		for (int i = 0; i < 4; i++)
		{
			timers[i] = bb.getShort();
		}
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.put(flags).put(tosOverwrite).put(tosMask).put(sessionClassId);
		for (int i = 0; i < 4; i++)
		{
			bb.putShort(timers[i]);
		}
	}

	public String toString()
	{
		return "GateSpec(" + (isUpstream() ? "upstream" : "downstream") + ", tos=" + tosOverwrite + '/' + tosMask
			+ ", class=" + sessionClassId + ", T1-T4=" + timers[0] + ',' + timers[1] + ',' + timers[2] + ',' + timers[3] + ")";
	}
}

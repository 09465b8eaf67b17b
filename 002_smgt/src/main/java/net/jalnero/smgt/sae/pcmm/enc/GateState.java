/*
 * Carries a gate state and its reason as PCMM S-Num 15, S-Type 1, two shorts in a four-byte body,
 * with equality and hashing over both.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Gate-State: the state of a gate and the reason it changed. */
public class GateState extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 15);

	private short state;
	private short reason;

	public GateState()
	{
		super(15, 1);
	}

	public GateState(short state, short reason)
	{
		this();
		this.state = state;
		this.reason = reason;
	}

	public short getState()
	{
		return state;
	}

	public short getReason()
	{
		return reason;
	}

	public void read(ByteBuffer bb, int length)
	{
		state = bb.getShort();
		reason = bb.getShort();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putShort(state).putShort(reason);
	}

	public boolean equals(Object o)
	{
		return o instanceof GateState && ((GateState) o).state == state && ((GateState) o).reason == reason;
	}

	public int hashCode()
	{
		// State takes the high 16 bits, and masking the reason keeps a negative one from
		// sign-extending over it: state 1 with reason -1 hashes to 0x0001FFFF.
		return (state << 16) | (reason & 0xFFFF);
	}

	public String toString()
	{
		return "GateState(state=" + state + ", reason=" + reason + ")";
	}
}

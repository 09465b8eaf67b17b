/*
 * Carries a gate's 32-bit id as PCMM S-Num 4, S-Type 1: a four-byte body, eight bytes with the
 * header, compared and hashed by the id alone.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Gate-ID: the id the CMTS assigns to a gate; 0 until assigned. */
public class GateID extends PCMMContent
{
	/**
	 * Matches the S-Num given to super, so it equals the PcmmKey built from any GateID.
	 */
	public static final PcmmKey KEY = new PcmmKey((byte) 4);

	private int id;

	public GateID()
	{
		super(4, 1);
	}

	public GateID(int id)
	{
		this();
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void read(ByteBuffer bb, int length)
	{
		id = bb.getInt();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putInt(id);
	}

	public boolean equals(Object o)
	{
		return o instanceof GateID && ((GateID) o).id == id;
	}

	public int hashCode()
	{
		return id;
	}

	public String toString()
	{
		return "GateID(" + id + ")";
	}
}

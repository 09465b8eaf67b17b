/*
 * Holds one 32-bit application manager id as PCMM S-Num 2, S-Type 1. read and writeBody move
 * exactly four bytes, which write wraps into an 8-byte object, and equality and hashing follow the
 * id.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** AMID: the application manager tag and application type, as one 32-bit value. */
public class ApplicationManagerID extends PCMMContent
{
	/**
	 * Uses the same number as the type passed to super, so KEY equals new PcmmKey(this).
	 */
	public static final PcmmKey KEY = new PcmmKey((byte) 2);

	private int id;

	public ApplicationManagerID()
	{
		super(2, 1);
	}

	public ApplicationManagerID(int id)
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
		return o instanceof ApplicationManagerID && ((ApplicationManagerID) o).id == id;
	}

	public int hashCode()
	{
		return id;
	}

	public String toString()
	{
		return "ApplicationManagerID(" + id + ")";
	}
}

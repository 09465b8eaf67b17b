/*
 * Carries a 32-bit receipt key as PCMM S-Num 19, S-Type 1. read and writeBody move four bytes, and
 * equality and hashing follow the key alone.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Msg-Receipt-Key: the key of a report that asks for an MSG-Receipt. */
public class MsgReceiptKey extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 19);

	private int key;

	public MsgReceiptKey()
	{
		super(19, 1);
	}

	public MsgReceiptKey(int key)
	{
		this();
		this.key = key;
	}

	public int getKey()
	{
		return key;
	}

	public void read(ByteBuffer bb, int length)
	{
		key = bb.getInt();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putInt(key);
	}

	public boolean equals(Object o)
	{
		// Two keys are equal exactly when their int values match, whatever their identity.
		return o instanceof MsgReceiptKey && ((MsgReceiptKey) o).key == key;
	}

	public int hashCode()
	{
		return key;
	}

	public String toString()
	{
		return "MsgReceiptKey(" + key + ")";
	}
}

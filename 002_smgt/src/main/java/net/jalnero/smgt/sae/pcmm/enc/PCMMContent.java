package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/**
 * A PacketCable Multimedia object as it travels in a COPS ClientSI or Decision: a 4-byte header
 * (length of the whole object, S-Num, S-Type) and a body, padded to a 4-byte boundary.
 */
public abstract class PCMMContent implements java.io.Serializable
{
	static final long serialVersionUID = 1L;

	private final byte type;
	private final byte subtype;

	protected PCMMContent(int type, int subtype)
	{
		this.type = (byte) type;
		this.subtype = (byte) subtype;
	}

	public byte getType()
	{
		return type;
	}

	public byte getSubtype()
	{
		return subtype;
	}

	/** A fresh, empty object of the same kind, filled by read. */
	public PCMMContent newInstance()
	{
		try
		{
			return getClass().getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot instantiate " + getClass().getName(), e);
		}
	}

	/**
	 * Reads the body; bb stands at the first body byte and ends with it, length counts the header.
	 */
	public abstract void read(ByteBuffer bb, int length);

	protected abstract void writeBody(ByteBuffer bb);

	/** Writes header, body and padding; the length is the unpadded size. */
	public void write(ByteBuffer bb)
	{
		int start = bb.position();
		bb.putShort((short) 0).put(getType()).put(getSubtype());
		writeBody(bb);
		bb.putShort(start, (short) (bb.position() - start));
		while ((bb.position() - start) % 4 != 0)
		{
			bb.put((byte) 0);
		}
	}

	protected static String hex(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; b != null && i < b.length; i++)
		{
			sb.append(Integer.toHexString((b[i] & 0xFF) | 0x100).substring(1));
		}
		return sb.toString();
	}
}

/*
 * Carries the CMTS error code and subcode as PCMM S-Num 14, S-Type 1: two shorts forming a
 * four-byte body, compared as a pair.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** PacketCable-Error: error code and subcode reported by the CMTS. */
public class PacketCableError extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 14);

	private short code;
	private short subcode;

	public PacketCableError()
	{
		super(14, 1);
	}

	public PacketCableError(short code, short subcode)
	{
		this();
		this.code = code;
		this.subcode = subcode;
	}

	public short getCode()
	{
		return code;
	}

	public short getSubcode()
	{
		return subcode;
	}

	public void read(ByteBuffer bb, int length)
	{
		code = bb.getShort();
		subcode = bb.getShort();
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.putShort(code).putShort(subcode);
	}

	public boolean equals(Object o)
	{
		return o instanceof PacketCableError && ((PacketCableError) o).code == code && ((PacketCableError) o).subcode == subcode;
	}

	public int hashCode()
	{
		// Code takes the high 16 bits, and masking the subcode keeps a negative one from
		// overwriting them, so code 2 with subcode -1 hashes to 0x0002FFFF.
		return (code << 16) | (subcode & 0xFFFF);
	}

	public String toString()
	{
		return "PacketCableError(code=" + code + ", subcode=" + subcode + ")";
	}
}

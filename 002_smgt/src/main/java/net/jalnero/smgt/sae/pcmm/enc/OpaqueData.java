package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Opaque-Data: application data the CMTS keeps with a gate and hands back unchanged. */
public class OpaqueData extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 11);

	private byte[] data = new byte[0];

	public OpaqueData()
	{
		super(11, 1);
	}

	public OpaqueData(byte[] data)
	{
		this();
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	public void read(ByteBuffer bb, int length)
	{
		data = new byte[length - 4];
		bb.get(data);
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.put(data);
	}

	public String toString()
	{
		return "OpaqueData(" + hex(data) + ")";
	}
}

package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/**
 * Traffic-Profile (S-Num 7): the envelope byte (authorized, reserved, committed) and, per
 * envelope present, the 32-bit words of the profile's DOCSIS parameters, in the order the S-Type
 * lays them out. Each S-Type is a subclass.
 */
public abstract class TrafficProfile extends PCMMContent
{
	public static final PcmmKey KEY = new PcmmKey((byte) 7);

	private byte envelope;
	private int[] parameters = new int[0];

	protected TrafficProfile(int subtype)
	{
		super(7, subtype);
	}

	public byte getEnvelope()
	{
		return envelope;
	}

	public int[] getParameters()
	{
		return parameters;
	}

	public void setProfile(byte envelope, int[] parameters)
	{
		this.envelope = envelope;
		this.parameters = parameters;
	}

	public void read(ByteBuffer bb, int length)
	{
		envelope = bb.get();
		bb.position(bb.position() + 3);
		parameters = new int[(length - 8) / 4];
		for (int i = 0; i < parameters.length; i++)
		{
			parameters[i] = bb.getInt();
		}
	}

	protected void writeBody(ByteBuffer bb)
	{
		bb.put(envelope).put(new byte[3]);
		for (int i = 0; i < parameters.length; i++)
		{
			bb.putInt(parameters[i]);
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
		sb.append("(envelope=").append(envelope);
		for (int i = 0; i < parameters.length; i++)
		{
			sb.append(i == 0 ? ", " : ",").append(parameters[i]);
		}
		return sb.append(")").toString();
	}
}

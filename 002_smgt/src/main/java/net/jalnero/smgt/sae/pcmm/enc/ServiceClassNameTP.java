/*
 * Gives traffic profile S-Type 2 a body of the envelope byte, three zero bytes, the name one byte
 * per character, and a zero terminator, while PCMMContent.write adds the header and padding.
 */
package net.jalnero.smgt.sae.pcmm.enc;

import java.nio.ByteBuffer;

/** Traffic profile S-Type 2: a DOCSIS service class name the CMTS knows, NUL-terminated. */
public class ServiceClassNameTP extends TrafficProfile
{
	private String name = "";

	public ServiceClassNameTP()
	{
		super(2);
	}

	public ServiceClassNameTP(byte envelope, String name)
	{
		this();
		setProfile(envelope, new int[0]);
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void read(ByteBuffer bb, int length)
	{
		setProfile(bb.get(), new int[0]);
		bb.position(bb.position() + 3);
		StringBuffer sb = new StringBuffer();
		// Stops at the first zero byte or at the buffer's end, so neither the terminator nor the
		// padding enters the name; a name holding a zero character reads back cut there.
		for (byte c; bb.hasRemaining() && (c = bb.get()) != 0; )
		{
			sb.append((char) c);
		}
		name = sb.toString();
	}

	protected void writeBody(ByteBuffer bb)
	{
		// Envelope 7 with "GOLD" gives 9 body bytes, a header length of 13, and three padding
		// bytes to reach 16. Each character keeps only its low 8 bits.
		bb.put(getEnvelope()).put(new byte[3]);
		for (int i = 0; i < name.length(); i++)
		{
			bb.put((byte) name.charAt(i));
		}
		bb.put((byte) 0);
	}

	public String toString()
	{
		return "ServiceClassNameTP(envelope=" + getEnvelope() + ", " + name + ")";
	}
}

package net.jalnero.smgt.sae.pcmm.enc;

/**
 * The kind of a PCMM object, its S-Num: the key under which the objects of a message are
 * gathered (all traffic profiles share one).
 */
public class PcmmKey
{
	private final byte type;

	public PcmmKey(byte type)
	{
		this.type = type;
	}

	public PcmmKey(PCMMContent content)
	{
		this(content.getType());
	}

	public boolean equals(Object o)
	{
		return o instanceof PcmmKey && ((PcmmKey) o).type == type;
	}

	public int hashCode()
	{
		return type;
	}

	public String toString()
	{
		return "PcmmKey(" + type + ")";
	}
}

/*
 * Holds a long array as a Streamable for by-reference CORBA arguments; all three methods delegate
 * to LongLongSeqHelper, and _write needs a non-null value because the helper reads its length.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of alias "LongLongSeq"
 */

public final class LongLongSeqHolder
	implements org.omg.CORBA.portable.Streamable
{
	public long[] value;

	public LongLongSeqHolder()
	{
	}
	public LongLongSeqHolder(final long[] initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.LongLongSeqHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sae.sae.LongLongSeqHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.LongLongSeqHelper.write(out,value);
	}
}

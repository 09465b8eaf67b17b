/*
 * Holds one IdxPair as a Streamable for CORBA calls that pass it by reference; all three
 * Streamable methods delegate to IdxPairHelper, and _write needs a non-null value because the
 * helper reads its fields.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of struct "IdxPair"
 */

public final class IdxPairHolder
	implements org.omg.CORBA.portable.Streamable
{
	public IdxPair value;

	public IdxPairHolder()
	{
	}
	public IdxPairHolder(final IdxPair initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.IdxPairHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		value = net.jalnero.smgt.sae.sae.IdxPairHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.IdxPairHelper.write(out,value);
	}
}

/*
 * Holds an IdxPair array as a Streamable, passing the type code, reading and writing straight to
 * IdxPairSeqHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class IdxPairSeqHolder
	implements org.omg.CORBA.portable.Streamable
{
	public IdxPair[] value;

	public IdxPairSeqHolder()
	{
	}
	public IdxPairSeqHolder(final IdxPair[] initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type()
	{
		return net.jalnero.smgt.sae.sae.IdxPairSeqHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		// The array read from the stream replaces value outright; any earlier array is not reused.
		value = net.jalnero.smgt.sae.sae.IdxPairSeqHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.IdxPairSeqHelper.write(out,value);
	}
}

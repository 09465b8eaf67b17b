/*
 * Wraps one String array in a Streamable for CORBA out and inout arguments, with reading, writing
 * and the TypeCode all taken from WStringSeqHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class WStringSeqHolder implements org.omg.CORBA.portable.Streamable
{
	public String[] value = null;

	public WStringSeqHolder ()
	{
	}

	public WStringSeqHolder (String[] initial)
	{
		value = initial;
	}

	public void _read (org.omg.CORBA.portable.InputStream i)
	{
		value = WStringSeqHelper.read (i);
	}

	public void _write (org.omg.CORBA.portable.OutputStream o)
	{
		WStringSeqHelper.write (o, value);
	}

	public org.omg.CORBA.TypeCode _type ()
	{
		return WStringSeqHelper.type ();
	}

}

/*
 * Wraps one UnsupportedException in a Streamable, the form CORBA uses for out and inout arguments,
 * with reading, writing and the TypeCode all taken from UnsupportedExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

public final class UnsupportedExceptionHolder implements org.omg.CORBA.portable.Streamable
{
	public UnsupportedException value = null;

	public UnsupportedExceptionHolder ()
	{
	}

	public UnsupportedExceptionHolder (UnsupportedException initial)
	{
		value = initial;
	}

	public void _read (org.omg.CORBA.portable.InputStream i)
	{
		value = UnsupportedExceptionHelper.read (i);
	}

	public void _write (org.omg.CORBA.portable.OutputStream o)
	{
		UnsupportedExceptionHelper.write (o, value);
	}

	public org.omg.CORBA.TypeCode _type ()
	{
		return UnsupportedExceptionHelper.type ();
	}

}

/*
 * Streamable wrapper that lets SAEException travel as an out or inout value; every method defers
 * to SAEExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Streamable;

public final class SAEExceptionHolder implements Streamable
{
	/**
	 * Must be non-null before _write is called, because the helper reads its message field.
	 */
	public net.jalnero.smgt.sae.sae.SAEException value = null;

	public SAEExceptionHolder ()
	{
	}

	public SAEExceptionHolder (net.jalnero.smgt.sae.sae.SAEException initialValue)
	{
		value = initialValue;
	}

	public void _read (org.omg.CORBA.portable.InputStream i)
	{
		value = net.jalnero.smgt.sae.sae.SAEExceptionHelper.read (i);
	}

	public void _write (org.omg.CORBA.portable.OutputStream o)
	{
		net.jalnero.smgt.sae.sae.SAEExceptionHelper.write (o, value);
	}

	public TypeCode _type ()
	{
		return net.jalnero.smgt.sae.sae.SAEExceptionHelper.type ();
	}

}

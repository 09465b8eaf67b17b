/*
 * Holds a LoginException as a Streamable, delegating type code, reading and writing to
 * LoginExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of exception "LoginException"
 */

public final class LoginExceptionHolder
	implements org.omg.CORBA.portable.Streamable
{
	public LoginException value;

	public LoginExceptionHolder ()
	{
	}
	public LoginExceptionHolder (final LoginException initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type ()
	{
		return net.jalnero.smgt.sae.sae.LoginExceptionHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		// Reading builds a new exception from the stream and throws MARSHAL when the leading id
		// differs.
		value = net.jalnero.smgt.sae.sae.LoginExceptionHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.LoginExceptionHelper.write(out,value);
	}
}

/*
 * Holds a FeatureNotInstalled as a Streamable, handing type code, reading and writing to
 * FeatureNotInstalledHelper.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of exception "FeatureNotInstalled"
 */

public final class FeatureNotInstalledHolder
	implements org.omg.CORBA.portable.Streamable
{
	public FeatureNotInstalled value;

	public FeatureNotInstalledHolder ()
	{
	}
	public FeatureNotInstalledHolder (final FeatureNotInstalled initial)
	{
		value = initial;
	}
	public final org.omg.CORBA.TypeCode _type ()
	{
		return net.jalnero.smgt.sae.sae.FeatureNotInstalledHelper.type();
	}
	public final void _read(final org.omg.CORBA.portable.InputStream in)
	{
		// Reading replaces value with a new exception and throws MARSHAL if the stream does not
		// start with the expected id.
		value = net.jalnero.smgt.sae.sae.FeatureNotInstalledHelper.read(in);
	}
	public final void _write(final org.omg.CORBA.portable.OutputStream out)
	{
		net.jalnero.smgt.sae.sae.FeatureNotInstalledHelper.write(out,value);
	}
}

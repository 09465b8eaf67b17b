/*
 * Wraps an Elector reference in a public mutable field so it can be streamed as a CORBA
 * Streamable; the type code, reading and writing all go through ElectorHelper.
 */
package net.jalnero.smgt.lib.redundancy;

public final class ElectorHolder implements org.omg.CORBA.portable.Streamable
{
	public net.jalnero.smgt.lib.redundancy.Elector value;

	public final org.omg.CORBA.TypeCode _type()
	{
		return ElectorHelper.type();
	}

	public final void _read (org.omg.CORBA.portable.InputStream stream)
	{
		value = ElectorHelper.read(stream);
	}

	public final void _write (org.omg.CORBA.portable.OutputStream stream)
	{
		ElectorHelper.write(stream, value);
	}

	public ElectorHolder () {}
	public ElectorHolder (net.jalnero.smgt.lib.redundancy.Elector value)
	{
		this.value = value;
	}
}

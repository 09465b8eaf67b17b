/*
 * Streamable box around one RemoteUpdateAttribute whose _read, _write and _type delegate to
 * RemoteUpdateAttributeHelper, replacing or sending the public value field.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateAttributeHolder
    implements org.omg.CORBA.portable.Streamable
{
    public RemoteUpdateAttribute value;

    public RemoteUpdateAttributeHolder()
    {
    }

    public RemoteUpdateAttributeHolder(RemoteUpdateAttribute initial)
    {
	value = initial;
    }

    public org.omg.CORBA.TypeCode _type()
    {
	return RemoteUpdateAttributeHelper.type();
    }

    public void _read(org.omg.CORBA.portable.InputStream in)
    {
	value = RemoteUpdateAttributeHelper.read(in);
    }

    public void _write(org.omg.CORBA.portable.OutputStream out)
    {
	// A null value fails here, because write calls value() on it.
	RemoteUpdateAttributeHelper.write(out,value);
    }
}

/*
 * Streamable box around one RemoteUpdateAttributeType: _read replaces value with the instance read
 * from the stream, _write sends the current one as a long, and _type returns the helper's cached
 * TypeCode.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateAttributeTypeHolder
    implements org.omg.CORBA.portable.Streamable
{
    public RemoteUpdateAttributeType value;

    public RemoteUpdateAttributeTypeHolder()
    {
    }

    public RemoteUpdateAttributeTypeHolder(RemoteUpdateAttributeType initial)
    {
	value = initial;
    }

    public org.omg.CORBA.TypeCode _type()
    {
	return RemoteUpdateAttributeTypeHelper.type();
    }

    public void _read(org.omg.CORBA.portable.InputStream in)
    {
	value = RemoteUpdateAttributeTypeHelper.read(in);
    }

    public void _write(org.omg.CORBA.portable.OutputStream out)
    {
	RemoteUpdateAttributeTypeHelper.write(out,value);
    }
}

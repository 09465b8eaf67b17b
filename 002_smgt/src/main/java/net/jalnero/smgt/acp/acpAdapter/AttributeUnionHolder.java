/*
 * Streamable box around one AttributeUnion: _read replaces value with a freshly read union and
 * _write sends the current one, both through AttributeUnionHelper.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class AttributeUnionHolder
    implements org.omg.CORBA.portable.Streamable
{
    public AttributeUnion value;

    public AttributeUnionHolder()
    {
    }

    public AttributeUnionHolder(AttributeUnion initial)
    {
	value = initial;
    }

    public org.omg.CORBA.TypeCode _type()
    {
	return AttributeUnionHelper.type();
    }

    public void _read(org.omg.CORBA.portable.InputStream in)
    {
	value = AttributeUnionHelper.read(in);
    }

    public void _write(org.omg.CORBA.portable.OutputStream out)
    {
	AttributeUnionHelper.write(out,value);
    }
}

/*
 * Wraps an AttributeUnion in a mutable Streamable holder, so that CORBA out and inout parameters
 * can carry one. _type, _read and _write all delegate to AttributeUnionHelper, and _read replaces
 * value with a newly decoded instance.
 */
package net.jalnero.smgt.sae.event;

public final class AttributeUnionHolder implements org.omg.CORBA.portable.Streamable
{
    public net.jalnero.smgt.sae.event.AttributeUnion value;
    public AttributeUnionHolder ()
    {
    }
    public AttributeUnionHolder (net.jalnero.smgt.sae.event.AttributeUnion initial)
    {
        value = initial;
    }
    public final org.omg.CORBA.TypeCode _type ()
    {
        return net.jalnero.smgt.sae.event.AttributeUnionHelper.type ();
    }
    public final void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = net.jalnero.smgt.sae.event.AttributeUnionHelper.read (i);
    }
    public final void _write (org.omg.CORBA.portable.OutputStream o)
    {
        net.jalnero.smgt.sae.event.AttributeUnionHelper.write (o, value);
    }
}

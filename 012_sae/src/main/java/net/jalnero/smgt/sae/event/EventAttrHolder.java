/*
 * Wraps an EventAttr in a mutable Streamable holder for CORBA out and inout parameters. _type,
 * _read and _write delegate to EventAttrHelper, and _read replaces value with a freshly decoded
 * struct.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttrHolder implements org.omg.CORBA.portable.Streamable
{
    public net.jalnero.smgt.sae.event.EventAttr value;
    public EventAttrHolder ()
    {
    }
    public EventAttrHolder (net.jalnero.smgt.sae.event.EventAttr initial)
    {
        value = initial;
    }
    public final org.omg.CORBA.TypeCode _type ()
    {
        return net.jalnero.smgt.sae.event.EventAttrHelper.type ();
    }
    public final void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = net.jalnero.smgt.sae.event.EventAttrHelper.read (i);
    }
    public final void _write (org.omg.CORBA.portable.OutputStream o)
    {
        net.jalnero.smgt.sae.event.EventAttrHelper.write (o, value);
    }
}

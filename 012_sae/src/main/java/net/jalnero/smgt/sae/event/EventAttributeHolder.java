package net.jalnero.smgt.sae.event;

/**
 * Wraps an EventAttribute in a mutable Streamable holder for CORBA out and inout parameters.
 * _type, _read and _write delegate to EventAttributeHelper, and _read stores the shared instance
 * that from_int returns.
 */
public final class EventAttributeHolder implements org.omg.CORBA.portable.Streamable
{
    public net.jalnero.smgt.sae.event.EventAttribute value;
    public EventAttributeHolder ()
    {
    }
    public EventAttributeHolder (net.jalnero.smgt.sae.event.EventAttribute initial)
    {
        value = initial;
    }
    public final org.omg.CORBA.TypeCode _type ()
    {
        return net.jalnero.smgt.sae.event.EventAttributeHelper.type ();
    }
    public final void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = net.jalnero.smgt.sae.event.EventAttributeHelper.read (i);
    }
    public final void _write (org.omg.CORBA.portable.OutputStream o)
    {
        net.jalnero.smgt.sae.event.EventAttributeHelper.write (o, value);
    }
}

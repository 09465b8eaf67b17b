package net.jalnero.smgt.sae.event;

/**
 * Wraps an array of EventAttr arrays in a mutable Streamable holder for CORBA out and inout
 * parameters. Every operation delegates to EventAttrSeqSeqHelper, and _read replaces value with a
 * newly decoded nested array.
 */
public final class EventAttrSeqSeqHolder implements org.omg.CORBA.portable.Streamable
{
    public net.jalnero.smgt.sae.event.EventAttr[][] value;
    public EventAttrSeqSeqHolder ()
    {
    }
    public EventAttrSeqSeqHolder (net.jalnero.smgt.sae.event.EventAttr[][] initial)
    {
        value = initial;
    }
    public final org.omg.CORBA.TypeCode _type ()
    {
        return net.jalnero.smgt.sae.event.EventAttrSeqSeqHelper.type ();
    }
    public final void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = net.jalnero.smgt.sae.event.EventAttrSeqSeqHelper.read (i);
    }
    public final void _write (org.omg.CORBA.portable.OutputStream o)
    {
        net.jalnero.smgt.sae.event.EventAttrSeqSeqHelper.write (o, value);
    }
}

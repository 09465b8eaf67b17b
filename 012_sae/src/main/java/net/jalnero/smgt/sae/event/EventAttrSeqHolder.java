package net.jalnero.smgt.sae.event;

/**
 * Passes an EventAttr array as an out or inout argument, delegating the wire form to
 * EventAttrSeqHelper.
 */
public final class EventAttrSeqHolder implements org.omg.CORBA.portable.Streamable
{
    public net.jalnero.smgt.sae.event.EventAttr[] value;
    public EventAttrSeqHolder ()
    {
    }
    public EventAttrSeqHolder (net.jalnero.smgt.sae.event.EventAttr[] initial)
    {
        value = initial;
    }
    public final org.omg.CORBA.TypeCode _type ()
    {
        return net.jalnero.smgt.sae.event.EventAttrSeqHelper.type ();
    }
    public final void _read (org.omg.CORBA.portable.InputStream i)
    {
        value = net.jalnero.smgt.sae.event.EventAttrSeqHelper.read (i);
    }
    public final void _write (org.omg.CORBA.portable.OutputStream o)
    {
        net.jalnero.smgt.sae.event.EventAttrSeqHelper.write (o, value);
    }
}

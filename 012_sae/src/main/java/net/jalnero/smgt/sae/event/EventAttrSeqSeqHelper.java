/*
 * Marshals arrays of EventAttr arrays as a sequence of EventAttrSeq values: an outer 32-bit count,
 * then each row written by EventAttrSeqHelper with its own count. For example, rows [a, b] and []
 * encode as 2, then 2, a, b, then 0.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttrSeqSeqHelper
{
    private static org.omg.CORBA.TypeCode _type = null;
    public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.EventAttr[][] that)
    {
        any.type (type ());
        write (any.create_output_stream (), that);
    }
    public static final net.jalnero.smgt.sae.event.EventAttr[][] extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }
    public static final org.omg.CORBA.TypeCode type ()
    {
        if (_type == null)
        {
            // The alias wraps a sequence whose element TypeCode is itself the EventAttrSeq alias,
            // so the nesting is visible to Any consumers.
            _type = org.omg.CORBA.ORB.init ().create_alias_tc (
                id (),
                "EventAttrSeqSeq",
                org.omg.CORBA.ORB.init ().create_sequence_tc (
                    0, net.jalnero.smgt.sae.event.EventAttrSeqHelper.type ()));
        }
        return _type;
    }
    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/event/EventAttrSeqSeq:1.0";
    }
    public static final net.jalnero.smgt.sae.event.EventAttr[][] read (org.omg.CORBA.portable.InputStream istream)
    {
        net.jalnero.smgt.sae.event.EventAttr[][] value = null;
        int length = istream.read_long ();
        // A negative outer count is rejected as MARSHAL. Inner counts are checked the same way by
        // EventAttrSeqHelper.read.
        if (length < 0)
            throw new org.omg.CORBA.MARSHAL ();
        // Rows are gathered in a growing list rather than an array sized from the received count.
        java.util.ArrayList<net.jalnero.smgt.sae.event.EventAttr[]> list = new java.util.ArrayList<net.jalnero.smgt.sae.event.EventAttr[]> ();
        for (int i = 0;i < length; ++i)
            list.add (net.jalnero.smgt.sae.event.EventAttrSeqHelper.read (istream));
        // A count of 0 produces an empty outer array rather than null.
        value = list.toArray (new net.jalnero.smgt.sae.event.EventAttr[list.size ()][]);
        return value;
    }
    public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.EventAttr[][] value)
    {
        ostream.write_long (value.length);
        for (int i = 0;i < value.length; ++i)
            net.jalnero.smgt.sae.event.EventAttrSeqHelper.write (ostream, value[i]);
    }
}

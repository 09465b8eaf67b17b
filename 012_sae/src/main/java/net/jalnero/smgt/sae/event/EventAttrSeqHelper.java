/*
 * Marshals EventAttr arrays as an unbounded CORBA sequence: a 32-bit element count followed by
 * each element encoded by EventAttrHelper. The TypeCode is an alias named EventAttrSeq over that
 * sequence type, built on first use and then cached.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttrSeqHelper
{
    private static org.omg.CORBA.TypeCode _type = null;
    public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.EventAttr[] that)
    {
        any.type (type ());
        write (any.create_output_stream (), that);
    }
    public static final net.jalnero.smgt.sae.event.EventAttr[] extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }
    public static final org.omg.CORBA.TypeCode type ()
    {
        if (_type == null)
        {
            _type = org.omg.CORBA.ORB.init ().create_alias_tc (
                id (),
                "EventAttrSeq",
                org.omg.CORBA.ORB.init ().create_sequence_tc (
                    0, net.jalnero.smgt.sae.event.EventAttrHelper.type ()));
        }
        return _type;
    }
    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/event/EventAttrSeq:1.0";
    }
    public static final net.jalnero.smgt.sae.event.EventAttr[] read (org.omg.CORBA.portable.InputStream istream)
    {
        net.jalnero.smgt.sae.event.EventAttr[] value = null;
        int length = istream.read_long ();
        // A negative count is rejected as MARSHAL. A count of 0 yields an empty array rather than
        // null.
        if (length < 0)
            throw new org.omg.CORBA.MARSHAL ();
        // Elements are collected in a list that grows as each one is decoded, instead of sizing an
        // array from the received count up front.
        java.util.ArrayList<net.jalnero.smgt.sae.event.EventAttr> list = new java.util.ArrayList<net.jalnero.smgt.sae.event.EventAttr> ();
        for (int i = 0;i < length; ++i)
            list.add (net.jalnero.smgt.sae.event.EventAttrHelper.read (istream));
        value = list.toArray (new net.jalnero.smgt.sae.event.EventAttr[list.size ()]);
        return value;
    }
    public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.EventAttr[] value)
    {
        // Emits the same count prefix that read consumes, then each element in index order.
        ostream.write_long (value.length);
        for (int i = 0;i < value.length; ++i)
            net.jalnero.smgt.sae.event.EventAttrHelper.write (ostream, value[i]);
    }
}

package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class EventAttrSeqHelper {

    // This is the typecode of the sequence EventAttrSeq
    private static TypeCode typeCode = null;

    /**
     * Insert an EventAttrSeq (EventAttr[]) into an any.
     */
    public static final void insert(Any any, EventAttr s[]) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    /**
     * Extract an EventAttrSeq (EventAttr[]) from an any.
     */
    public static final EventAttr[] extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * Retrieve the typecode of the sequence EventAttrSeq
     */
    public static final TypeCode type() {
        if (typeCode == null) {
            typeCode = ORB.init().create_alias_tc(id(), "EventAttrSeq",
            	ORB.init().create_sequence_tc(0, EventAttrHelper.type()));
        }
        return typeCode;
    }

    /**
     * Return the Repository ID for the sequence EventAttrSeq
     */
    public static final String id() {
        return "IDL:smgt.jalnero.net/event/EventAttrSeq:1.0";
    }

    /**
     * Read an EventAttrSeq from a stream.
     */
    public static final EventAttr[] read(InputStream istream) {
        EventAttr s[] = null;
        // Wire layout is an IDL long count followed by that many EventAttr structs. A negative
        // count is rejected with MARSHAL.
        int length0 = istream.read_long();
        if (length0 < 0) {
            throw new org.omg.CORBA.MARSHAL();
        }
        // Initial capacity is capped at 64, so a large declared count does not preallocate; the
        // list grows only as elements are actually read. A count of 0 yields an empty array, never
        // null.
        java.util.ArrayList<EventAttr> list = new java.util.ArrayList<EventAttr>(Math.min(length0, 64));
        for (int i0=0; i0<length0; i0++) {
        	list.add(EventAttrHelper.read(istream));
        }
        s = list.toArray(new EventAttr[list.size()]);
        return s;
    }

    /**
     * Write an EventAttrSeq to a stream.
     */
    public static final void write(OutputStream ostream, EventAttr s[]) {
        // s must not be null. An empty array writes just a zero count.
        ostream.write_long(s.length);
        for (int i0 = 0; i0<s.length; i0++) {
            EventAttrHelper.write(ostream, s[i0]);
        }
    }

}

package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class EventAttrSeqSeqHelper {

    // This is the typecode of the sequence EventAttrSeqSeq
    private static TypeCode typeCode = null;

    /**
     * Insert an EventAttrSeqSeq (EventAttr[][]) into an any.
     */
    public static final void insert(Any any, EventAttr s[][]) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    /**
     * Extract an EventAttrSeqSeq (EventAttr[][]) from an any.
     */
    public static final EventAttr[][] extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * Retrieve the typecode of the sequence EventAttrSeqSeq
     */
    public static final TypeCode type() {
        if (typeCode == null) {
            typeCode = ORB.init().create_alias_tc(id(), "EventAttrSeqSeq",
            	ORB.init().create_sequence_tc(0, EventAttrSeqHelper.type()));
        }
        return typeCode;
    }

    /**
     * Return the Repository ID for the sequence EventAttrSeqSeq
     */
    public static final String id() {
        return "IDL:smgt.jalnero.net/event/EventAttrSeqSeq:1.0";
    }

    /**
     * Read an EventAttrSeqSeq from a stream.
     */
    public static final EventAttr[][] read(InputStream istream) {
        EventAttr s[][] = null;
        // Same layout as EventAttrSeq, one level up: a long count of inner sequences, each with
        // its own count. A negative outer count throws MARSHAL here, and a negative inner one
        // throws it in EventAttrSeqHelper.read.
        int length0 = istream.read_long();
        if (length0 < 0) {
            throw new org.omg.CORBA.MARSHAL();
        }
        // Capacity is capped at 64 for the same reason as in EventAttrSeqHelper. A count of zero
        // yields an empty outer array.
        java.util.ArrayList<EventAttr[]> list = new java.util.ArrayList<EventAttr[]>(Math.min(length0, 64));
        for (int i0=0; i0<length0; i0++) {
        	list.add(EventAttrSeqHelper.read(istream));
        }
        s = list.toArray(new EventAttr[list.size()][]);
        return s;
    }

    /**
     * Write an EventAttrSeqSeq to a stream.
     */
    public static final void write(OutputStream ostream, EventAttr s[][]) {
        // Neither s nor any inner array may be null.
        ostream.write_long(s.length);
        for (int i0 = 0; i0<s.length; i0++) {
            EventAttrSeqHelper.write(ostream, s[i0]);
        }
    }

}

package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class EventAttrHelper {

    // This is the typecode of the structure EventAttr
    private static TypeCode typeCode = null;

    /**
     * Retrieve the typecode of the structure EventAttr
     */
    public static final TypeCode type() {
        // Created on first call and then reused. The member list must stay in the same order as
        // read and write.
        if (typeCode == null) {
            typeCode = ORB.init().create_struct_tc(
                    id(),
                    "EventAttr",
                    new StructMember[] { new StructMember("type", EventAttributeHelper.type(), null),
                            new StructMember("value", AttributeUnionHelper.type(), null) });
        }
        return typeCode;
    }

    /**
     * Insert an EventAttr into an any.
     */
    public static final void insert(Any any, EventAttr s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    /**
     * Extract an EventAttr from an any.
     */
    public static final EventAttr extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * Return the Repository ID for the structure EventAttr
     */
    public static final String id() {
        return "IDL:smgt.jalnero.net/event/EventAttr:1.0";
    }

    /**
     * Read an EventAttr from a stream.
     */
    public static final EventAttr read(InputStream istream) {
        // Field order on the wire is type, then value. Changing it breaks agreement with peers
        // using this type code.
        EventAttr s = new EventAttr();
        s.type = EventAttributeHelper.read(istream);
        s.value = AttributeUnionHelper.read(istream);
        return s;
    }

    /**
     * Write an EventAttr to a stream.
     */
    public static final void write(OutputStream ostream, EventAttr s) {
        // s.value must have a branch set, as AttributeUnionHelper.write requires.
        EventAttributeHelper.write(ostream, s.type);
        AttributeUnionHelper.write(ostream, s.value);
    }

}

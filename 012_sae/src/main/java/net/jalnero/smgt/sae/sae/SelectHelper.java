/*
 * Converts Select records to and from CORBA streams and Any values, and builds their struct
 * TypeCode. The wire form has no leading ID: the attribute list as a string sequence, then the
 * filter as a narrow string, in the same order for read and write.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class SelectHelper {

    private static TypeCode _type = null;

    /**
     * Built lazily on first call and cached; the attributes member reuses StringSeqHelper's
     * sequence type, so both must describe the same encoding.
     */
    public static final TypeCode type() {
        if (_type == null) {
            _type = ORB.init().create_struct_tc(id(), "Select",
                new StructMember[] {
                    new StructMember("attributes", StringSeqHelper.type(), null),
                    new StructMember("filter", ORB.init().create_string_tc(0), null),
                });
        }
        return _type;
    }

    public static final void insert(Any any, Select that) {
        any.type(type());
        write(any.create_output_stream(), that);
    }

    public static final Select extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/Select:1.0";
    }

    /**
     * Unlike the exception helpers, read checks no ID, so the stream must already be positioned at
     * the start of a Select.
     */
    public static final Select read(InputStream input) {
        Select result = new Select();
        result.attributes = (java.lang.String[]) StringSeqHelper.read(input);
        result.filter = (java.lang.String) input.read_string();
        return result;
    }

    public static final void write(OutputStream output, Select value) {
        StringSeqHelper.write(output, value.attributes);
        output.write_string(value.filter);
    }
}

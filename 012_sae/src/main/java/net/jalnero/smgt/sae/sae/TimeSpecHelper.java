package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.TimeSpec.
 */
public final class TimeSpecHelper {
    /**
     * Type for TimeSpec.
     */
    private static TypeCode _type = null;

    /**
     * Initializes the type for a net.jalnero.smgt.sae.sae.TimeSpec.
     *
     * @return type for the net.jalnero.smgt.sae.sae.TimeSpec.
     */
    public static final TypeCode type() {
        // Built on the first call and cached in _type, so later calls return the stored TypeCode.
        if (_type == null) {
            // Each member uses create_string_tc(0), where a bound of 0 means an unbounded string.
            _type = ORB.init().create_struct_tc(
                            id(),
                            "TimeSpec",
                            new StructMember[] {
                                    new StructMember("year",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("month",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("dayOfMonth",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("dayOfWeek",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("hour",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("minute",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("extension",
                                                     ORB.init().create_string_tc(0),
                                                     null) });
        }
        return _type;
    }

    /**
     * Inserts a net.jalnero.smgt.sae.sae.TimeSpec object into an Any.
     *
     * @param any
     *            the Any
     * @param val
     *            the net.jalnero.smgt.sae.sae.TimeSpec object
     */
    public static final void insert(Any any, TimeSpec val) {
        // The Any's TypeCode is set before its contents are written, so the Any describes the
        // value it carries.
        any.type(type());
        write(any.create_output_stream(), val);
    }

    /**
     * Reads a net.jalnero.smgt.sae.sae.TimeSpec object from an Any.
     *
     * @param any
     *            the Any
     * @return the net.jalnero.smgt.sae.sae.TimeSpec object
     */
    public static final TimeSpec extract(Any any) {
        // Decodes the Any's contents as a TimeSpec, in the same field order that write uses.
        return read(any.create_input_stream());
    }

    /**
     * returns the type id.
     * @return the type id
     */
    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/TimeSpec:1.0";
    }

    /**
     * Reads the contents of a net.jalnero.smgt.sae.sae.TimeSpec object from an
     * InputStream.
     *
     * @param in
     *            the InputStream
     * @return the net.jalnero.smgt.sae.sae.TimeSpec object
     */
    public static final TimeSpec read(InputStream in) {
        // Fields are read in the order write emits them and type() lists them. CDR carries no
        // field names, so reordering any one side misreads every field after the change.
        TimeSpec out = new TimeSpec();
        out.year = in.read_string();
        out.month = in.read_string();
        out.dayOfMonth = in.read_string();
        out.dayOfWeek = in.read_string();
        out.hour = in.read_string();
        out.minute = in.read_string();
        out.extension = in.read_string();
        return out;
    }

    /**
     * Writes a net.jalnero.smgt.sae.sae.TimeSpec object to an OutputStream.
     *
     * @param out
     *            the OutputStream
     * @param val
     *            the net.jalnero.smgt.sae.sae.TimeSpec object
     */
    public static final void write(OutputStream out, TimeSpec val) {
        // val must not be null, because its fields are dereferenced directly.
        out.write_string(val.year);
        out.write_string(val.month);
        out.write_string(val.dayOfMonth);
        out.write_string(val.dayOfWeek);
        out.write_string(val.hour);
        out.write_string(val.minute);
        out.write_string(val.extension);
    }
}

package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.TimedAddress.
 */
public final class TimedAddressHelper {
    /**
     * Type for TimedAddress.
     */
    private static TypeCode _type = null;

    /**
     * Initializes the type for a net.jalnero.smgt.sae.sae.TimedAddress.
     *
     * @return type for the net.jalnero.smgt.sae.sae.TimedAddress.
     */
    public static final TypeCode type() {
        // Cached after the first call. ipAddress is an unbounded string, and timestamp uses TCKind
        // 24, tk_ulonglong, to match read_ulonglong and write_ulonglong.
        if (_type == null) {
            _type = ORB.init().create_struct_tc(
                            id(),
                            "TimedAddress",
                            new StructMember[] {
                                    new StructMember("ipAddress",
                                                     ORB.init().create_string_tc(0),
                                                     null),
                                    new StructMember("timestamp",
                                                     ORB.init()
                                                             .get_primitive_tc(
                                                                               TCKind.from_int(24)),
                                                     null) });
        }
        return _type;
    }

    /**
     * Inserts a net.jalnero.smgt.sae.sae.TimedAddress object into an Any.
     *
     * @param any
     *            the Any
     * @param val
     *            the net.jalnero.smgt.sae.sae.TimedAddress object
     */
    public static final void insert(Any any, TimedAddress val) {
        // The Any's TypeCode is set before the struct is written into it.
        any.type(type());
        write(any.create_output_stream(), val);
    }

    /**
     * Reads a net.jalnero.smgt.sae.sae.TimedAddress object from an Any.
     *
     * @param any
     *            the Any
     * @return the net.jalnero.smgt.sae.sae.TimedAddress object
     */
    public static final TimedAddress extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * returns the type id.
     * @return the type id
     */
    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/TimedAddress:1.0";
    }

    /**
     * Reads the contents of a net.jalnero.smgt.sae.sae.TimedAddress object from an
     * InputStream.
     *
     * @param in
     *            the InputStream
     * @return the net.jalnero.smgt.sae.sae.TimedAddress object
     */
    public static final TimedAddress read(InputStream in) {
        // The order is ipAddress then timestamp, as in write and type().
        TimedAddress out = new TimedAddress();
        out.ipAddress = in.read_string();
        // The unsigned 64-bit wire value lands in a signed long. Values of 2^63 or more come back
        // negative; for example, 2^64 - 1 reads as -1.
        out.timestamp = in.read_ulonglong();
        return out;
    }

    /**
     * Writes a net.jalnero.smgt.sae.sae.TimedAddress object to an OutputStream.
     *
     * @param out
     *            the OutputStream
     * @param val
     *            the net.jalnero.smgt.sae.sae.TimedAddress object
     */
    public static final void write(OutputStream out, TimedAddress val) {
        // val must not be null. A negative timestamp is sent as its two's-complement bits, so -1
        // arrives as 2^64 - 1 for an unsigned reader.
        out.write_string(val.ipAddress);
        out.write_ulonglong(val.timestamp);
    }
}

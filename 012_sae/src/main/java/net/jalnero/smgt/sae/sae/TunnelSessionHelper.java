package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.TunnelSession.
 */
public final class TunnelSessionHelper {
    /**
     * Type for TunnelSession.
     */
    private static TypeCode _type = null;

    /**
     * Initializes the type for a net.jalnero.smgt.sae.sae.TunnelSession.
     *
     * @return type for the net.jalnero.smgt.sae.sae.TunnelSession.
     */
    public static final TypeCode type() {
        // Cached after the first call. TCKind 3 is tk_long, a signed 32-bit value that matches
        // Java int and read_long/write_long. vrName is an unbounded string.
        if (_type == null) {
            _type = ORB.init().create_struct_tc(
                            id(),
                            "TunnelSession",
                            new StructMember[] {
                                    new StructMember("tunnelId",
                                                     ORB.init()
                                                             .get_primitive_tc(
                                                                               TCKind.from_int(3)),
                                                     null),
                                    new StructMember("tunnelSessionId",
                                                     ORB.init()
                                                             .get_primitive_tc(
                                                                               TCKind.from_int(3)),
                                                     null),
                                    new StructMember("vrName",
                                                     ORB.init().create_string_tc(0),
                                                     null) });
        }
        return _type;
    }

    /**
     * Inserts a net.jalnero.smgt.sae.sae.TunnelSession object into an Any.
     *
     * @param any
     *            the Any
     * @param val
     *            the net.jalnero.smgt.sae.sae.TunnelSession object
     */
    public static final void insert(Any any, TunnelSession val) {
        // The TypeCode is set first and the contents second, so the Any describes what it holds.
        any.type(type());
        write(any.create_output_stream(), val);
    }

    /**
     * Reads a net.jalnero.smgt.sae.sae.TunnelSession object from an Any.
     *
     * @param any
     *            the Any
     * @return the net.jalnero.smgt.sae.sae.TunnelSession object
     */
    public static final TunnelSession extract(Any any) {
        return read(any.create_input_stream());
    }

    /**
     * returns the type id.
     * @return the type id
     */
    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/TunnelSession:1.0";
    }

    /**
     * Reads the contents of a net.jalnero.smgt.sae.sae.TunnelSession object from an
     * InputStream.
     *
     * @param in
     *            the InputStream
     * @return the net.jalnero.smgt.sae.sae.TunnelSession object
     */
    public static final TunnelSession read(InputStream in) {
        // The order tunnelId, tunnelSessionId, vrName must match write and type(). Swapping the
        // two ints would silently exchange their values, since both share a type.
        TunnelSession out = new TunnelSession();
        out.tunnelId = in.read_long();
        out.tunnelSessionId = in.read_long();
        out.vrName = in.read_string();
        return out;
    }

    /**
     * Writes a net.jalnero.smgt.sae.sae.TunnelSession object to an OutputStream.
     *
     * @param out
     *            the OutputStream
     * @param val
     *            the net.jalnero.smgt.sae.sae.TunnelSession object
     */
    public static final void write(OutputStream out, TunnelSession val) {
        // val must not be null. Each int maps one-to-one to IDL long, so no range is lost in
        // either direction.
        out.write_long(val.tunnelId);
        out.write_long(val.tunnelSessionId);
        out.write_string(val.vrName);
    }
}

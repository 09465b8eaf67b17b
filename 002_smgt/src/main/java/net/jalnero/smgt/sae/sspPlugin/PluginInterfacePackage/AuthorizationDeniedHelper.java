/*
 * Converts AuthorizationDenied to and from CORBA streams and Any values. write emits the
 * repository id and then message, and read expects the same order, rejecting with MARSHAL any
 * stream whose leading string differs from id(). type() builds the exception TypeCode once, caches
 * it in a static field, and serves it to insert and to the holder.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for : AuthorizationDenied
 */
public final class AuthorizationDeniedHelper {
    /**
     * Null until the first type() call; every later call returns this same instance.
     */
    private static TypeCode typeCode = null;

    public static final TypeCode type() {
        if (typeCode == null) {
            typeCode = ORB.init().create_exception_tc(id(), "AuthorizationDenied", new StructMember[]{new StructMember("message", ORB.init().create_string_tc(0), null)});
        }
        return typeCode;
    }

    public static final void insert(Any any, AuthorizationDenied s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final AuthorizationDenied extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:sspPlugin/PluginInterface/AuthorizationDenied:1.0";
    }

    public static final AuthorizationDenied read(InputStream istream) {
        AuthorizationDenied ex = new AuthorizationDenied();
        // The id is consumed before message, mirroring write; changing the order on one side only
        // would misread the message.
        if (istream.read_string().equals(id())) {
            ex.message = istream.read_string();
            return ex;
        }
        throw new MARSHAL("wrong id");
    }

    public static final void write(OutputStream ostream, AuthorizationDenied value) {
        ostream.write_string(id());
        ostream.write_string(value.message);
    }
}

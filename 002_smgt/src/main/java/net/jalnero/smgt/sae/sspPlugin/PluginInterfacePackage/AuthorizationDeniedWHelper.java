/*
 * Marshals AuthorizationDeniedW. write puts the repository id as an ordinary string and message as
 * a wide string, and read consumes them in that order, throwing MARSHAL if the first string is not
 * id(). The TypeCode from type() declares message as an unbounded wstring and is built once, then
 * cached.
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
 * Helper class for : AuthorizationDeniedW
 */
public final class AuthorizationDeniedWHelper {
    private static TypeCode typeCode = null;

    public static final TypeCode type() {
        if (typeCode == null) {
            // A bound of 0 in create_wstring_tc means unbounded, which matches the unbounded
            // read_wstring and write_wstring calls below.
            typeCode = ORB.init().create_exception_tc(id(), "AuthorizationDeniedW", new StructMember[]{new StructMember("message", ORB.init().create_wstring_tc(0), null)});
        }
        return typeCode;
    }

    public static final void insert(Any any, AuthorizationDeniedW s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final AuthorizationDeniedW extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:sspPlugin/PluginInterface/AuthorizationDeniedW:1.0";
    }

    public static final AuthorizationDeniedW read(InputStream istream) {
        AuthorizationDeniedW ex = new AuthorizationDeniedW();
        // The id is read with read_string, not read_wstring, so the writer must emit it with
        // write_string, as write does.
        if (istream.read_string().equals(id())) {
            ex.message = istream.read_wstring();
            return ex;
        }
        throw new MARSHAL("wrong id");
    }

    public static final void write(OutputStream ostream, AuthorizationDeniedW value) {
        ostream.write_string(id());
        ostream.write_wstring(value.message);
    }
}

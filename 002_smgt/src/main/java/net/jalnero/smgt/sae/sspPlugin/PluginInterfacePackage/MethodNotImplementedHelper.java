/*
 * Marshals MethodNotImplemented, which has no members. write emits only the repository id, and
 * read only checks it, returning a fresh exception or throwing MARSHAL on a mismatch. type()
 * caches an exception TypeCode with an empty member list.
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
 * Helper class for : MethodNotImplemented
 */
public final class MethodNotImplementedHelper {
    private static TypeCode typeCode = null;

    public static final TypeCode type() {
        if (typeCode == null) {
            // The empty StructMember array matches the exception having no data fields; adding a
            // field would need matching changes in read and write.
            typeCode = ORB.init().create_exception_tc(id(), "MethodNotImplemented", new StructMember[0]);
        }
        return typeCode;
    }

    public static final void insert(Any any, MethodNotImplemented s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final MethodNotImplemented extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:sspPlugin/PluginInterface/MethodNotImplemented:1.0";
    }

    public static final MethodNotImplemented read(InputStream istream) {
        // Created before the check; on a mismatch it is discarded and MARSHAL is thrown instead.
        MethodNotImplemented ex = new MethodNotImplemented();
        if (istream.read_string().equals(id())) {
            return ex;
        }
        throw new MARSHAL("wrong id");
    }

    public static final void write(OutputStream ostream, MethodNotImplemented value) {
        ostream.write_string(id());
    }
}

/*
 * Marshals ScriptSyntaxError to and from CORBA streams and Any values, and supplies its TypeCode
 * and repository ID. On the wire the exception is the ID as a narrow string followed by the
 * message as a wide string, and read and write must keep this order.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ScriptSyntaxErrorHelper {

    private static TypeCode _type = null;

    /**
     * Builds the exception TypeCode on first use, with a single unbounded wide-string member, and
     * caches it in the static field for later calls.
     */
    public static final TypeCode type() {
        if (_type == null) {
            _type = ORB.init().create_exception_tc(id(), "ScriptSyntaxError",
                new StructMember[] {
                    new StructMember("message", ORB.init().create_wstring_tc(0), null),
                });
        }
        return _type;
    }

    public static final void insert(Any any, ScriptSyntaxError ex) {
        any.type(type());
        write(any.create_output_stream(), ex);
    }

    public static final ScriptSyntaxError extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/ScriptSyntaxError:1.0";
    }

    public static final ScriptSyntaxError read(InputStream input) {
        ScriptSyntaxError result = new ScriptSyntaxError();
        String _id = input.read_string();
        // Rejects data whose leading ID is not this exception's, so a stream holding another type
        // fails with MARSHAL instead of being read as a message.
        if (!_id.equals(id())) throw new MARSHAL("wrong id");
        result.message = (java.lang.String) input.read_wstring();
        return result;
    }

    public static final void write(OutputStream output, ScriptSyntaxError ex) {
        // Writes the ID first, in the same layout read expects, so that read's ID check passes on
        // the receiving side.
        output.write_string(id());
        output.write_wstring(ex.message);
    }
}

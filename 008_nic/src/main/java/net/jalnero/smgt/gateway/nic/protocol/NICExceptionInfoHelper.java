/*
 * Marshals NICExceptionInfo as an IDL struct with a ulong errorCode and a wstring message, through
 * a cached TypeCode, an Any, or portable streams. Unlike the exception helper, it writes and
 * checks no repository id. read takes the two fields in the order write sends them, so reordering
 * either side breaks the other.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NICExceptionInfoHelper {
    private static TypeCode _type = null;
    public static final TypeCode type() {
        if (_type == null) {
            // Built once, on the first call, through the singleton ORB; the wstring bound of 0
            // means unbounded.
            _type = ORB.init().create_struct_tc(NICExceptionInfoHelper.id(),
                                                "NICExceptionInfo",
                                                new StructMember[] {
                                                              new StructMember("errorCode", ORB.init().get_primitive_tc(TCKind.from_int(TCKind._tk_ulong)), null), 
                                                              new StructMember("message", ORB.init().create_wstring_tc(0), null)
                                                              });
        }
        return _type;
    }

    public static final void insert(Any any, NICExceptionInfo s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final NICExceptionInfo extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NICExceptionInfo:1.0";
    }

    public static final NICExceptionInfo read(InputStream in) {
        NICExceptionInfo result = new NICExceptionInfo();
        // The read order must match write: errorCode first, then message. A ulong above 2147483647
        // comes back negative in the Java int.
        result.errorCode = in.read_ulong();
        result.message = in.read_wstring();
        return result;
    }

    public static final void write(OutputStream out, NICExceptionInfo s) {
        out.write_ulong(s.errorCode);
        out.write_wstring(s.message);
    }

}

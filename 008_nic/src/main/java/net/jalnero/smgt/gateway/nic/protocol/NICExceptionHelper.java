/*
 * Converts a NICException to and from CORBA form: it builds an exception TypeCode with a ulong
 * errorCode and a wstring message, inserts and extracts it through an Any, and reads and writes it
 * on portable streams. insert and extract both go through write and read, so the wire layout is
 * set in one place: the repository id string first, then errorCode, then message. read refuses
 * data whose leading id does not match id().
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NICExceptionHelper {
    /**
     * Cached TypeCode, filled on the first type() call and reused afterwards.
     */
    private static TypeCode _type = null;
    public static final TypeCode type() {
        if (_type == null) {
            // ORB.init() with no arguments returns the singleton ORB, used here only as a TypeCode
            // factory; a wstring bound of 0 means the string is unbounded.
            _type = ORB.init().create_exception_tc(NICExceptionHelper.id(),
                                                   "NICException",
                                                   new StructMember[] {
                                                                 new StructMember(
                                                                         "errorCode",
                                                                         ORB
                                                                                 .init()
                                                                                 .get_primitive_tc(TCKind
                                                                                         .from_int(TCKind._tk_ulong)),
                                                                         null),
                                                                 new StructMember(
                                                                         "message",
                                                                         ORB
                                                                                 .init()
                                                                                 .create_wstring_tc(0),
                                                                         null) });
        }
        return _type;
    }

    public static final void insert(Any any, NICException s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final NICException extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NICException:1.0";
    }

    public static final NICException read(InputStream in) {
        NICException result = new NICException();
        // The id must be read first because write sends it ahead of the fields; a stream holding
        // another exception type fails here with MARSHAL instead of yielding wrong field values.
        if (!in.read_string().equals(id())) {
            throw new MARSHAL("wrong id");
        }
        // An IDL ulong maps to a Java int, so values above 2147483647 arrive as negative numbers.
        result.errorCode = in.read_ulong();
        result.message = in.read_wstring();
        return result;
    }

    public static final void write(OutputStream out, NICException s) {
        out.write_string(id());
        out.write_ulong(s.errorCode);
        out.write_wstring(s.message);
    }

}

/*
 * Marshals arrays of NicEventVal as one CORBA sequence. write sends the length as a long and then
 * each element as a value. read checks the length and reads that many values by the NicEventVal
 * id. insert and extract use these same steps through an Any.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper for NicEventValSeq, an unbounded sequence of NicEventVal.
 */
public final class NicEventValSeqHelper {

    private static TypeCode _type = null;

    public static final void insert(Any any, NicEventVal[] s) {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final NicEventVal[] extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final TypeCode type() {
        // The alias is built once; bound 0 makes the sequence unbounded, and the element type
        // comes from a fresh NicEventImpl.
        if (_type == null) _type = ORB.init().create_alias_tc(id(), "NicEventValSeq",
            ORB.init().create_sequence_tc(0, new NicEventImpl()._type()));
        return _type;
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicEventValSeq:1.0";
    }

    public static final NicEventVal[] read(InputStream _in) {
        int length = _in.read_long();
        // A negative length read from the stream is rejected with MARSHAL before any array is
        // allocated.
        if (length < 0) {
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length " + length);
        }
        NicEventVal[] _result = new NicEventVal[length];
        for (int i = 0; i < _result.length; i++)
            _result[i] = (NicEventVal) ((org.omg.CORBA_2_3.portable.InputStream) _in).read_value(NicEventVal._id);
        return _result;
    }

    public static final void write(OutputStream _out, NicEventVal[] _s) {
        _out.write_long(_s.length);
        for (int i = 0; i < _s.length; i++)
            ((org.omg.CORBA_2_3.portable.OutputStream) _out).write_value(_s[i]);
    }
}

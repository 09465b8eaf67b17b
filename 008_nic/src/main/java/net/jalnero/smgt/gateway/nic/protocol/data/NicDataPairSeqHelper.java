/*
 * Marshals an unbounded sequence of NicDataPair values. write puts a length followed by each
 * element as a value, read checks the length and then reads that many values by repository id, and
 * insert and extract move such arrays through an Any. type wraps the NicDataPair value TypeCode in
 * a sequence and an alias named NicDataPairSeq.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NicDataPairSeqHelper {

    private static TypeCode _type = null;

    public static final void insert(Any any, NicDataPair[] s) {
        // The Any's TypeCode is set before writing, so its contents are described as
        // NicDataPairSeq.
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final NicDataPair[] extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final TypeCode type() {
        // Built lazily and cached; the element TypeCode repeats the member layout that
        // NicDataPairHelper.type builds, and sequence bound 0 means unbounded.
        if (_type == null) _type = ORB.init().create_alias_tc(id(),
            "NicDataPairSeq",
            ORB.init().create_sequence_tc(0, ORB.init().create_value_tc(
                "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0",
                "NicDataPair", (short) 0, null, new ValueMember[] { new ValueMember("",
                    "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
                    "NicDataPair", "1.0", ORB.init().create_value_tc(
                        "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
                        "NicNetworkData", (short) 2, null, null), null,
                    (short) 0),
                    new ValueMember("",
                        "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0",
                        "NicDataPair", "1.0", ORB.init().create_recursive_tc(
                            "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicNetworkData:1.0"),
                        null, (short) 0),
                    new ValueMember("", "IDL:timeToLive:1.0", "NicDataPair",
                        "1.0", ORB.init().create_string_tc(0), null, (short) 0) })));

        return _type;
    }

    public static final String id() {
        return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPairSeq:1.0";
    }

    public static final NicDataPair[] read(InputStream _in) {
        // The length comes straight from the stream and is checked before the array is allocated.
        int length = _in.read_long();
        int available = available(_in);
        // A negative length always fails, and a positive available count also caps it: length 10
        // with 4 bytes available throws MARSHAL, while a count of 0 skips the cap.
        if (length < 0 || (available > 0 && length > available)) {
            throw new org.omg.CORBA.MARSHAL("Invalid sequence length " + length);
        }
        NicDataPair[] _result = new NicDataPair[length];
        for (int i = 0; i < _result.length; i++)
            _result[i] = (NicDataPair) ((org.omg.CORBA_2_3.portable.InputStream) _in).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicDataPair:1.0");

        return _result;
    }

    private static int available(InputStream _in) {
        try {
            return _in.available();
        } catch (java.io.IOException e) {
            // A stream that cannot report its size counts as 0, which turns off the cap in read.
            return 0;
        }
    }

    public static final void write(OutputStream _out, NicDataPair[] _s) {
        // The element count goes first, matching read; a null array fails on _s.length.
        _out.write_long(_s.length);
        for (int i = 0; i < _s.length; i++)
            ((org.omg.CORBA_2_3.portable.OutputStream) _out).write_value(_s[i]);

    }

}

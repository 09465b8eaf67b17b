/*
 * Converts arrays of NameValue, the NameValueList sequence type, to and from CORBA streams and Any
 * containers. An array is written as its length as a 32-bit integer, followed by each element
 * through NameValueHelper. It is read back by sizing a new array from that length.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NameValueListHelper {
    private static TypeCode typeCode = null;

    public NameValueListHelper() {
    }

    public static final void insert(Any a, NameValue[] that) {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final NameValue[] extract(Any a) {
        return read(a.create_input_stream());
    }

    public static final TypeCode type() {
        if (typeCode == null) {
            // The TypeCode is an alias that names a sequence of NameValue, where a bound of 0
            // means the sequence length is unlimited.
            typeCode = ORB.init().create_alias_tc(id(), "NameValueList", ORB.init().create_sequence_tc(0,NameValueHelper.type()));
        }
        return typeCode;
    }

    public static final String id() {
        return "IDL:sspPlugin/NameValueList:1.0";
    }

    public static final NameValue[] read(InputStream istream) {
        NameValue[] value = null;
        // The stream's length prefix sets the array size, so a length of zero returns an empty
        // array rather than null.
        int length = istream.read_long();
        value = new NameValue[length];
        for (int i=0;i < value.length; ++i) {
            value[i] = NameValueHelper.read(istream);
        }
        return value;
    }

    public static final void write(OutputStream ostream, NameValue[] value) {
        ostream.write_long(value.length);
        for (int i=0;i < value.length; ++i) {
            NameValueHelper.write(ostream, value[i]);
        }
    }
}

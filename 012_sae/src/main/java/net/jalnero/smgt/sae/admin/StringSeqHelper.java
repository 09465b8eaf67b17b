/*
 * Marshals the StringSeq alias, a sequence of strings exposed as String[], for CORBA streams and
 * Any values. The wire form is a 32-bit element count followed by that many strings. The TypeCode
 * wraps an unbounded sequence of unbounded strings in an alias, and is built once and then cached.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class StringSeqHelper
{
    private static TypeCode _type = null;

    public static final void insert(Any any, String[] s)
    {
        any.type(type());
        write(any.create_output_stream(), s);
    }

    public static final String[] extract(Any any)
    {
        return read(any.create_input_stream());
    }

    public static final TypeCode type()
    {
        if (_type == null)
        {
            // Bound 0 on both the sequence and the string means no length limit for either.
            _type = ORB.init().create_alias_tc(
                    StringSeqHelper.id(), "StringSeq",
                    ORB.init().create_sequence_tc(0,
                            ORB.init().create_string_tc(0)));
        }

        return _type;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/admin/StringSeq:1.0";
    }

    public static final String[] read(InputStream istream)
    {
        // The array is sized directly from the count in the stream. For example, a count of 3
        // reads exactly three strings, 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        int length = istream.read_long();
        String[] value = new String[length];
        for (int i = 0; i < value.length; ++i)
            value[i] = istream.read_string();
        return value;
    }

    public static final void write(OutputStream ostream, String[] value)
    {
        // A null array throws NullPointerException here. The count is written first because read
        // sizes its array from it.
        ostream.write_long(value.length);
        for (int i = 0; i < value.length; ++i)
            ostream.write_string(value[i]);
    }

}

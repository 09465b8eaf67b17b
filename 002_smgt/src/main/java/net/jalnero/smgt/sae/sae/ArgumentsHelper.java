/*
 * Marshals a String array as the CORBA sequence Arguments, whose elements are wide strings: a
 * signed long count followed by each string. type wraps an unbounded wstring sequence in an alias
 * with this repository id. insert and extract pass the array through an Any.
 */
package net.jalnero.smgt.sae.sae;

import java.util.ArrayList;
import java.util.List;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ArgumentsHelper
{

    private static TypeCode cachedTypeCode = null;

    public ArgumentsHelper()
    {
    }

    public static final void insert(Any a, String that[])
    {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final String[] extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // Both the sequence bound and the wstring bound are 0, meaning unbounded.
            cachedTypeCode = ORB.init().create_alias_tc(ArgumentsHelper.id(), "Arguments", ORB.init().create_sequence_tc(0, ORB.init().create_wstring_tc(0)));
        }
        return cachedTypeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/Arguments:1.0";
    }

    public static final String[] read(InputStream istream)
    {
        String value[] = null;
        int _len0 = istream.read_long();
        // A negative count raises MARSHAL; a count of 0 returns an empty array.
        if(_len0 < 0)
            throw new MARSHAL();
        List _list = new ArrayList();
        // For a count of 2, two wide strings are read and returned as a two-element array.
        for(int _o1 = 0; _o1 < _len0; _o1++)
        {
            _list.add(istream.read_wstring());
        }

        value = (String[])_list.toArray(new String[_list.size()]);
        return value;
    }

    public static final void write(OutputStream ostream, String value[])
    {
        // The count is written before the strings so read knows how many to expect.
        ostream.write_long(value.length);
        for(int _i0 = 0; _i0 < value.length; _i0++)
        {
            ostream.write_wstring(value[_i0]);
        }

    }

}

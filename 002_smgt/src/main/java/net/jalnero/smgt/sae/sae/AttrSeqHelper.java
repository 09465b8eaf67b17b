/*
 * Marshals an array of Attr as the CORBA sequence AttrSeq: a signed long count followed by each
 * element through AttrHelper. type wraps an unbounded sequence of Attr in an alias with this
 * repository id. ActionExtHelper uses this class for its attributes field.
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

public final class AttrSeqHelper
{

    private static TypeCode cachedTypeCode = null;

    public AttrSeqHelper()
    {
    }

    public static final void insert(Any a, Attr that[])
    {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final Attr[] extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // A sequence bound of 0 means unbounded; the element code comes from AttrHelper.
            cachedTypeCode = ORB.init().create_alias_tc(AttrSeqHelper.id(), "AttrSeq", ORB.init().create_sequence_tc(0, AttrHelper.type()));
        }
        return cachedTypeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/AttrSeq:1.0";
    }

    public static final Attr[] read(InputStream istream)
    {
        Attr value[] = null;
        int _len0 = istream.read_long();
        // A negative count raises MARSHAL before reading further; a count of 0 returns an empty
        // array.
        if(_len0 < 0)
            throw new MARSHAL();
        List _list = new ArrayList();
        // For a count of 2, AttrHelper.read runs twice, each reading a name and its value
        // sequence.
        for(int _o1 = 0; _o1 < _len0; _o1++)
        {
            _list.add(AttrHelper.read(istream));
        }

        value = (Attr[])_list.toArray(new Attr[_list.size()]);
        return value;
    }

    public static final void write(OutputStream ostream, Attr value[])
    {
        // The count precedes the elements so read can size its loop.
        ostream.write_long(value.length);
        for(int _i0 = 0; _i0 < value.length; _i0++)
        {
            AttrHelper.write(ostream, value[_i0]);
        }

    }

}

/*
 * Marshals an array of Action as the CORBA sequence ActionSeq: a signed long count followed by
 * each element through ActionHelper. type wraps an unbounded sequence of Action in an alias with
 * this repository id. insert and extract pass the array through an Any.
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

public final class ActionSeqHelper
{

    private static TypeCode cachedTypeCode = null;

    public ActionSeqHelper()
    {
    }

    public static final void insert(Any a, Action that[])
    {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final Action[] extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // A sequence bound of 0 means unbounded; the element type code comes from
            // ActionHelper.
            cachedTypeCode = ORB.init().create_alias_tc(ActionSeqHelper.id(), "ActionSeq", ORB.init().create_sequence_tc(0, ActionHelper.type()));
        }
        return cachedTypeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/ActionSeq:1.0";
    }

    public static final Action[] read(InputStream istream)
    {
        Action value[] = null;
        int _len0 = istream.read_long();
        // A negative count raises MARSHAL before reading further; a count of 0 returns an empty
        // array.
        if(_len0 < 0)
            throw new MARSHAL();
        List _list = new ArrayList();
        // For a count of 3, ActionHelper.read runs three times and the list becomes a
        // three-element array in stream order.
        for(int _o1 = 0; _o1 < _len0; _o1++)
        {
            _list.add(ActionHelper.read(istream));
        }

        value = (Action[])_list.toArray(new Action[_list.size()]);
        return value;
    }

    public static final void write(OutputStream ostream, Action value[])
    {
        // The count goes first so read can size the loop that follows.
        ostream.write_long(value.length);
        for(int _i0 = 0; _i0 < value.length; _i0++)
        {
            ActionHelper.write(ostream, value[_i0]);
        }

    }

}

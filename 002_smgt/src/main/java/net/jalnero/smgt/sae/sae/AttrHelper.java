/*
 * Marshals the Attr struct for CORBA: a narrow-string name followed by a wide-string sequence of
 * values through WStringSeqHelper. type builds the matching struct TypeCode, and insert and
 * extract wrap read and write in an Any. The field order in read, write and the type code must
 * match.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class AttrHelper
{

    /**
     * Built lazily by the first type call and reused afterwards.
     */
    private static TypeCode cachedTypeCode = null;

    public AttrHelper()
    {
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // The name bound of 0 means unbounded; values take their type code from
            // WStringSeqHelper.
            cachedTypeCode = ORB.init().create_struct_tc(AttrHelper.id(), "Attr", new StructMember[] {
                new StructMember("name", ORB.init().create_string_tc(0), null), new StructMember("values", WStringSeqHelper.type(), null)
            });
        }
        return cachedTypeCode;
    }

    public static final void insert(Any a, Attr that)
    {
        // Sets the Any's type before writing the value into it.
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final Attr extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/Attr:1.0";
    }

    public static final Attr read(InputStream istream)
    {
        Attr value = new Attr();
        value.name = istream.read_string();
        value.values = WStringSeqHelper.read(istream);
        return value;
    }

    public static final void write(OutputStream ostream, Attr value)
    {
        ostream.write_string(value.name);
        WStringSeqHelper.write(ostream, value.values);
    }

}

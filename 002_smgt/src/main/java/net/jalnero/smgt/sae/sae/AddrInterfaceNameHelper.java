/*
 * Marshals the AddrInterfaceName struct for CORBA as three narrow strings in fixed order:
 * ipAddress, intfName, then vrName. type builds the matching struct TypeCode, and insert and
 * extract wrap read and write in an Any. Reordering a field in any one of these places would break
 * decoding.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class AddrInterfaceNameHelper
{

    /**
     * Built lazily by the first type call and reused afterwards.
     */
    private static TypeCode cachedTypeCode = null;

    public AddrInterfaceNameHelper()
    {
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // A string bound of 0 means unbounded; these members use narrow strings, unlike the
            // wide strings in the Action types.
            cachedTypeCode = ORB.init().create_struct_tc(AddrInterfaceNameHelper.id(), "AddrInterfaceName", new StructMember[] {
                new StructMember("ipAddress", ORB.init().create_string_tc(0), null), new StructMember("intfName", ORB.init().create_string_tc(0), null), new StructMember("vrName", ORB.init().create_string_tc(0), null)
            });
        }
        return cachedTypeCode;
    }

    public static final void insert(Any a, AddrInterfaceName that)
    {
        // The Any's type is set before the value is written into it.
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final AddrInterfaceName extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/AddrInterfaceName:1.0";
    }

    public static final AddrInterfaceName read(InputStream istream)
    {
        AddrInterfaceName value = new AddrInterfaceName();
        // Reads the fields in the same order write emits them.
        value.ipAddress = istream.read_string();
        value.intfName = istream.read_string();
        value.vrName = istream.read_string();
        return value;
    }

    public static final void write(OutputStream ostream, AddrInterfaceName value)
    {
        ostream.write_string(value.ipAddress);
        ostream.write_string(value.intfName);
        ostream.write_string(value.vrName);
    }

}

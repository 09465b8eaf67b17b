/*
 * Marshals the two-field Action struct for CORBA: type builds its TypeCode, read and write move
 * operation as an unsigned long and serviceName as a wide string, and insert and extract wrap
 * those calls through an Any. The field order in read, write and the type code must match.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ActionHelper
{

    /**
     * Built lazily by the first type call and reused afterwards.
     */
    private static TypeCode cachedTypeCode = null;

    public ActionHelper()
    {
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // The operation kind matches read_ulong and write_ulong, and a wstring bound of 0
            // means unbounded.
            cachedTypeCode = ORB.init().create_struct_tc(ActionHelper.id(), "Action", new StructMember[] {
                new StructMember("operation", ORB.init().get_primitive_tc(TCKind.from_int(5)), null), new StructMember("serviceName", ORB.init().create_wstring_tc(0), null)
            });
        }
        return cachedTypeCode;
    }

    public static final void insert(Any a, Action that)
    {
        // Sets the Any's type first, then writes the value into its output stream.
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final Action extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/Action:1.0";
    }

    public static final Action read(InputStream istream)
    {
        Action value = new Action();
        value.operation = istream.read_ulong();
        value.serviceName = istream.read_wstring();
        return value;
    }

    public static final void write(OutputStream ostream, Action value)
    {
        ostream.write_ulong(value.operation);
        ostream.write_wstring(value.serviceName);
    }

}

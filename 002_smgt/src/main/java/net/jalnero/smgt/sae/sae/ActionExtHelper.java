/*
 * Marshals the ActionExt struct for CORBA: type builds its TypeCode, read and write move its
 * fields through portable streams, and insert and extract wrap those calls in an Any. Fields
 * travel in a fixed order: operation as an unsigned long, serviceName as a wide string, then
 * attributes through AttrSeqHelper. The type code lists them in the same order, and all three must
 * stay in step.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ActionExtHelper
{

    /**
     * Built on the first type call and reused afterwards; unsynchronized, so simultaneous first
     * calls may each build an equivalent code.
     */
    private static TypeCode cachedTypeCode = null;

    public ActionExtHelper()
    {
    }

    public static final TypeCode type()
    {
        if(cachedTypeCode == null)
        {
            // The operation member's primitive kind matches the read_ulong and write_ulong calls
            // below, and a wstring bound of 0 means unbounded.
            cachedTypeCode = ORB.init().create_struct_tc(ActionExtHelper.id(), "ActionExt", new StructMember[] {
                new StructMember("operation", ORB.init().get_primitive_tc(TCKind.from_int(5)), null), new StructMember("serviceName", ORB.init().create_wstring_tc(0), null), new StructMember("attributes", AttrSeqHelper.type(), null)
            });
        }
        return cachedTypeCode;
    }

    public static final void insert(Any a, ActionExt that)
    {
        // The Any's type is set before the value is written into its output stream.
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final ActionExt extract(Any a)
    {
        return read(a.create_input_stream());
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/ActionExt:1.0";
    }

    public static final ActionExt read(InputStream istream)
    {
        ActionExt value = new ActionExt();
        value.operation = istream.read_ulong();
        value.serviceName = istream.read_wstring();
        value.attributes = AttrSeqHelper.read(istream);
        return value;
    }

    public static final void write(OutputStream ostream, ActionExt value)
    {
        ostream.write_ulong(value.operation);
        ostream.write_wstring(value.serviceName);
        AttrSeqHelper.write(ostream, value.attributes);
    }

}

/*
 * Converts NameValue to and from CORBA streams and Any containers, and caches its struct TypeCode.
 * A value is written as its name through PluginAttributeHelper, then its value through
 * AttributeUnionHelper, and it is read back in that same order. The layout is therefore just those
 * two encodings back to back.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NameValueHelper {
    private static TypeCode typeCode = null;

    public NameValueHelper() {
    }

    /**
     * The member TypeCodes come from the two member helpers, so this struct's description always
     * follows their types.
     */
    public static final TypeCode type() {
        if (typeCode == null) {
            StructMember[] structMembers = new StructMember[2];
            structMembers[0] = new StructMember("name", PluginAttributeHelper.type(), null);
            structMembers[1] = new StructMember("value", AttributeUnionHelper.type(), null);
            typeCode = ORB.init().create_struct_tc(id(), "NameValue", structMembers);
        }
        return typeCode;
    }

    public static final void insert(Any a, NameValue that) {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final NameValue extract(Any a) {
        return read(a.create_input_stream());
    }

    public static final String id() {
        return "IDL:sspPlugin/NameValue:1.0";
    }

    public static final NameValue read(InputStream istream) {
        // The fields must be read in the same order write emits them, name first, because the
        // stream carries no field markers.
        NameValue value = new NameValue();
        value.name = PluginAttributeHelper.read(istream);
        value.value = AttributeUnionHelper.read(istream);
        return value;
    }

    public static final void write(OutputStream ostream, NameValue value) {
        PluginAttributeHelper.write(ostream, value.name);
        AttributeUnionHelper.write(ostream, value.value);
    }
}

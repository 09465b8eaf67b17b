/*
 * Converts AttributeUnion values to and from CORBA streams and Any containers, and builds the
 * union's TypeCode. On the wire a value is its tag as a 32-bit integer, then the selected member:
 * a 32-bit int, a 64-bit long, a string, or a byte array written as its length followed by its
 * bytes. insert and extract go through write and read on the Any's own streams, so all four paths
 * share one layout. The TypeCode is built once and kept in a static field.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class AttributeUnionHelper {

    private static TypeCode typeCode;

    public AttributeUnionHelper() {
    }

    public static final void insert(Any a, AttributeUnion that) {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final AttributeUnion extract(Any a) {
        return read(a.create_input_stream());
    }

    public static final String id() {
        return "IDL:sspPlugin/AttributeUnion:1.0";
    }

    public static final AttributeUnion read(InputStream istream) {
        AttributeUnion value = new AttributeUnion();
        // The case numbers map each tag value to the member that is read and set, and they must
        // agree with the case numbers in write, or a round trip would fill the wrong member.
        switch(PluginAttributeType.from_int(istream.read_long()).value()) {
            case 0:
            value.longVal(istream.read_long());
            break;
            case 1:
            value.longLongVal(istream.read_longlong());
            break;
            case 2:
            value.stringVal(istream.read_string());
            break;
            case 3:
            // The length prefix sizes the array exactly, so a length of 0 gives an empty array and
            // reads no bytes.
            int opaqueValueLength = istream.read_long();
            byte[] opaqueValue = new byte[opaqueValueLength];
            istream.read_octet_array(opaqueValue, 0, opaqueValueLength);
            value.opaqueVal(opaqueValue);
            break;
        }
        return value;
    }

    public static final void write(OutputStream ostream, AttributeUnion value) {
        // The tag is written first so that read can choose the member before reading it; each
        // case's getter checks the tag again and throws BAD_OPERATION on a mismatch.
        ostream.write_long(value.discriminator().value());
        switch(value.discriminator().value()) {
            case 0:
            ostream.write_long(value.longVal());
            break;
            case 1:
            ostream.write_longlong(value.longLongVal());
            break;
            case 2:
            ostream.write_string(value.stringVal());
            break;
            case 3:
            // The opaque member is framed as its length followed by exactly that many bytes,
            // matching how read sizes its array.
            ostream.write_long(value.opaqueVal().length);
            ostream.write_octet_array(value.opaqueVal(), 0, value.opaqueVal().length);
            break;
        }
    }

    public static final TypeCode type() {
        if (typeCode == null) {
            // Each union member pairs a name and a member TypeCode with an Any label holding its
            // tag value; the members are listed as opaque, string, long long, long.
            UnionMember[] unionMembers = new UnionMember[4];

            Any memberAny_opaqueVal = ORB.init().create_any();
            PluginAttributeTypeHelper.insert(memberAny_opaqueVal, PluginAttributeType.PAT_OPAQUE);
            unionMembers[0] = new UnionMember("opaqueVal", memberAny_opaqueVal, ORB.init().create_sequence_tc(0,ORB.init().get_primitive_tc(TCKind.from_int(10))), null);

            Any memberAny_stringVal = ORB.init().create_any();
            PluginAttributeTypeHelper.insert(memberAny_stringVal, PluginAttributeType.PAT_STRING);
            unionMembers[1] = new UnionMember("stringVal", memberAny_stringVal, ORB.init().create_string_tc(0), null);

            Any memberAny_longLongVal = ORB.init().create_any();
            PluginAttributeTypeHelper.insert(memberAny_longLongVal, PluginAttributeType.PAT_LONG_LONG);
            unionMembers[2] = new UnionMember("longLongVal", memberAny_longLongVal, ORB.init().get_primitive_tc(TCKind.from_int(23)), null);

            Any memberAny_longVal = ORB.init().create_any();
            PluginAttributeTypeHelper.insert(memberAny_longVal, PluginAttributeType.PAT_LONG);
            unionMembers[3] = new UnionMember("longVal", memberAny_longVal, ORB.init().get_primitive_tc(TCKind.from_int(3)), null);

            // The union's discriminator type is PluginAttributeType's TypeCode, and id() supplies
            // the repository id.
            typeCode = ORB.init().create_union_tc(id(), "AttributeUnion", PluginAttributeTypeHelper.type(), unionMembers);
        }
        return typeCode;
    }
}

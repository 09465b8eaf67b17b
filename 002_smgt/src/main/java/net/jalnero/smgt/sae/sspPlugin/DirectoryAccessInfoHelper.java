/*
 * Converts DirectoryAccessInfo to and from CORBA streams and Any containers, and builds its struct
 * TypeCode once and caches it. The layout is the host count as a 32-bit integer, then each host
 * string in order, then the base DN string. read and write follow that same order, and insert and
 * extract reuse them through an Any's streams.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class DirectoryAccessInfoHelper {
    private static TypeCode typeCode = null;

    public DirectoryAccessInfoHelper() {
    }

    public static final TypeCode type() {
        if (typeCode == null) {
            StructMember[] structMembers = new StructMember[2];
            structMembers[0] = new StructMember("ldapHost", ORB.init().create_sequence_tc(0,ORB.init().create_string_tc(0)), null);
            structMembers[1] = new StructMember("baseDN", ORB.init().create_string_tc(0), null);
            typeCode = ORB.init().create_struct_tc(id(), "DirectoryAccessInfo", structMembers);
        }
        return typeCode;
    }

    public static final void insert(Any a, DirectoryAccessInfo that) {
        a.type(type());
        write(a.create_output_stream(), that);
    }

    public static final DirectoryAccessInfo extract(Any a) {
        return read(a.create_input_stream());
    }

    public static final String id() {
        return "IDL:sspPlugin/DirectoryAccessInfo:1.0";
    }

    public static final DirectoryAccessInfo read(InputStream istream) {
        DirectoryAccessInfo value = new DirectoryAccessInfo();
        // The count read from the stream sizes the array; a count of zero gives an empty array,
        // and the base DN is still read afterwards.
        int ldapHostLength = istream.read_long();
        value.ldapHost = new String[ldapHostLength];
        for (int cnt=0; cnt<value.ldapHost.length; ++cnt) {
            value.ldapHost[cnt] = istream.read_string();
        }
        value.baseDN = istream.read_string();
        return value;
    }

    public static final void write(OutputStream ostream, DirectoryAccessInfo value) {
        // ldapHost must be non-null here, so a value built with the no-argument constructor needs
        // its host array set before it is written.
        ostream.write_long(value.ldapHost.length);
        for (int cnt=0; cnt< value.ldapHost.length; ++cnt) {
            ostream.write_string(value.ldapHost[cnt]);
        }
        ostream.write_string(value.baseDN);
    }
}

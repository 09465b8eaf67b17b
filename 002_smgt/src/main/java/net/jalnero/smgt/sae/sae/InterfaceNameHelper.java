/*
 * Marshals an InterfaceName made of two strings, intfName and vrName, to and from CORBA streams
 * and Any containers. write sends intfName and then vrName, and read fills a new InterfaceName in
 * the same sequence. Because both members are strings, a mismatch in order would not fail; it
 * would silently swap the values.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class InterfaceNameHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_struct_tc(id(), "InterfaceName", new StructMember[]{
        new StructMember("intfName", ORB.init().create_string_tc(0), null),
        new StructMember("vrName", ORB.init().create_string_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, InterfaceName interfaceName) {
    any.type(type());
    write(any.create_output_stream(), interfaceName);
  }

  public static final InterfaceName extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/InterfaceName:1.0";
  }

  public static final InterfaceName read(InputStream _in) {
    InterfaceName result = new InterfaceName();
    // The first string on the stream becomes intfName, which matches the order write uses.
    result.intfName = _in.read_string();
    result.vrName = _in.read_string();
    return result;
  }

  public static final void write(OutputStream out, InterfaceName interfaceName) {
    out.write_string(interfaceName.intfName);
    out.write_string(interfaceName.vrName);
  }
}

/*
 * Converts an InterfaceIndex, an unsigned-long index plus a string name, between CORBA streams and
 * an Any. write and read handle index first and vrName second, and the two orders must match for
 * the fields to land correctly. type() builds the struct TypeCode on first use and reuses it
 * afterwards.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class InterfaceIndexHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_struct_tc(id(), "InterfaceIndex", new StructMember[]{
        new StructMember("index", ORB.init().get_primitive_tc(TCKind.from_int(5)), null),
        new StructMember("vrName", ORB.init().create_string_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, InterfaceIndex interfaceIndex) {
    any.type(type());
    write(any.create_output_stream(), interfaceIndex);
  }

  public static final InterfaceIndex extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/InterfaceIndex:1.0";
  }

  public static final InterfaceIndex read(InputStream _in) {
    InterfaceIndex result = new InterfaceIndex();
    // The unsigned value lands in a Java int, so wire values above 2147483647 read back negative.
    result.index = _in.read_ulong();
    result.vrName = _in.read_string();
    return result;
  }

  public static final void write(OutputStream out, InterfaceIndex interfaceIndex) {
    out.write_ulong(interfaceIndex.index);
    out.write_string(interfaceIndex.vrName);
  }
}

/*
 * Moves a DhcpAttribute between a CORBA stream or Any and its two string fields. write sends name
 * and then value. read fills a new instance in that same order, so changing the order on one side
 * alone would swap the fields. insert stamps the Any with the cached struct TypeCode from type()
 * before writing, and extract reads back through read.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class DhcpAttributeHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_struct_tc(id(), "DhcpAttribute", new StructMember[]{
        new StructMember("name", ORB.init().create_string_tc(0), null),
        new StructMember("value", ORB.init().create_string_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, DhcpAttribute dhcpAttribute) {
    any.type(type());
    write(any.create_output_stream(), dhcpAttribute);
  }

  public static final DhcpAttribute extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/DhcpAttribute:1.0";
  }

  public static final DhcpAttribute read(InputStream _in) {
    // A new instance is built on every call, so the caller owns the returned object.
    DhcpAttribute result = new DhcpAttribute();
    result.name = _in.read_string();
    result.value = _in.read_string();
    return result;
  }

  public static final void write(OutputStream out, DhcpAttribute dhcpAttribute) {
    out.write_string(dhcpAttribute.name);
    out.write_string(dhcpAttribute.value);
  }
}

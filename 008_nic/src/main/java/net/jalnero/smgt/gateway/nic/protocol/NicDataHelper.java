/*
 * Marshals NicData structs as the name string followed by the union through
 * ResolverDataUnionHelper, in that order in both read and write.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NicDataHelper {
  private static TypeCode _type = null;
  /**
   * Builds the struct TypeCode on first use and caches it; a string bound of 0 means an unbounded
   * string.
   */
  public static final TypeCode type() {
    if (_type == null) {
      _type = ORB.init().create_struct_tc( id(), "NicData",
        new org.omg.CORBA.StructMember[] { 
          new org.omg.CORBA.StructMember("componentName", ORB.init().create_string_tc (0), null),
          new org.omg.CORBA.StructMember("componentData", ResolverDataUnionHelper.type(), null)
        });
    }
    return _type;
  }
  
  /**
   * Sets the Any's type before writing so that the Any describes the struct it holds.
   */
  public static final void insert(org.omg.CORBA.Any any, NicData s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  /**
   * Reads the value back through read, so it expects data in the layout that insert wrote.
   */
  public static final NicData extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final String id() {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicData:1.0";
  }
  public static final NicData read(InputStream in) {
    NicData result = new NicData();
    result.componentName=in.read_string();
    result.componentData=net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.read(in);
    return result;
  }
  public static final void write(OutputStream out, NicData s) {
    out.write_string(s.componentName);
    net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.write(out, s.componentData);
  }
}

/*
 * Marshals AddrInterfaceName structs to and from CORBA streams and Any values, and builds their
 * TypeCode. All three fields, ipAddress, intfName and vrName, travel as narrow strings rather than
 * the wide strings used for service names in Action. The field order in type(), read and write
 * must stay the same, because the stream holds no field names.
 */
package net.jalnero.smgt.sae.sae;

public final class AddrInterfaceNameHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    // Built once on the first call, then returned from _type.
    if (_type == null) {
      org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[3];
      org.omg.CORBA.TypeCode _tcOf_members0 = null;
      // Bound 0 marks each of the three strings as unbounded.
      _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
      _members[0] = new org.omg.CORBA.StructMember("ipAddress", _tcOf_members0, null);
      org.omg.CORBA.TypeCode _tcOf_members1 = null;
      _tcOf_members1 = org.omg.CORBA.ORB.init().create_string_tc(0);
      _members[1] = new org.omg.CORBA.StructMember("intfName", _tcOf_members1, null);
      org.omg.CORBA.TypeCode _tcOf_members2 = null;
      _tcOf_members2 = org.omg.CORBA.ORB.init().create_string_tc(0);
      _members[2] = new org.omg.CORBA.StructMember("vrName", _tcOf_members2, null);
      _type = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.AddrInterfaceNameHelper.id(), "AddrInterfaceName", _members);
    }
    return _type;
  }
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.AddrInterfaceName s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.AddrInterfaceName extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/AddrInterfaceName:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.AddrInterfaceName read(org.omg.CORBA.portable.InputStream in) {
    // The new instance starts with empty strings from its constructor, and each one is then
    // overwritten by a value from the stream.
    net.jalnero.smgt.sae.sae.AddrInterfaceName result = new net.jalnero.smgt.sae.sae.AddrInterfaceName();
    result.ipAddress = in.read_string();
    result.intfName = in.read_string();
    result.vrName = in.read_string();
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.AddrInterfaceName s) {
    // Same order as read: address, interface name, then virtual router name.
    out.write_string(s.ipAddress);
    out.write_string(s.intfName);
    out.write_string(s.vrName);
  }
}

/*
 * Marshals Action structs to and from CORBA streams and Any values, and builds their TypeCode.
 * operation travels as an unsigned long and serviceName as a wide string, in that order, and read,
 * write and type() must keep the same order.
 */
package net.jalnero.smgt.sae.sae;

public final class ActionHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    // The TypeCode is built on the first call and cached in _type for later calls.
    if (_type == null) {
      org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[2];
      org.omg.CORBA.TypeCode _tcOf_members0 = null;
      // TCKind value 5 is unsigned long, matching write_ulong and read_ulong below.
      _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(5));
      _members[0] = new org.omg.CORBA.StructMember("operation", _tcOf_members0, null);
      org.omg.CORBA.TypeCode _tcOf_members1 = null;
      // Bound 0 makes this an unbounded wide string.
      _tcOf_members1 = org.omg.CORBA.ORB.init().create_wstring_tc(0);
      _members[1] = new org.omg.CORBA.StructMember("serviceName", _tcOf_members1, null);
      _type = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.ActionHelper.id(), "Action", _members);
    }
    return _type;
  }
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.Action s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.Action extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/Action:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.Action read(org.omg.CORBA.portable.InputStream in) {
    net.jalnero.smgt.sae.sae.Action result = new net.jalnero.smgt.sae.sae.Action();
    // The unsigned value is stored in a Java int, so values above Integer.MAX_VALUE read back
    // negative.
    result.operation = in.read_ulong();
    result.serviceName = in.read_wstring();
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.Action s) {
    out.write_ulong(s.operation);
    out.write_wstring(s.serviceName);
  }
}

/*
 * Marshals ActionExt structs to and from CORBA streams and Any values, and builds their TypeCode.
 * read and write move the fields in one fixed order: operation as an unsigned long, serviceName as
 * a wide string, then the attribute array through AttrSeqHelper. That order must match between
 * read, write and the member order in type().
 */
package net.jalnero.smgt.sae.sae;

public final class ActionExtHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    // The TypeCode is built on the first call and reused from _type on every later call.
    if (_type == null) {
      org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[3];
      org.omg.CORBA.TypeCode _tcOf_members0 = null;
      // TCKind value 5 is the primitive unsigned long, which matches the read_ulong and
      // write_ulong calls below.
      _tcOf_members0 = org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(5));
      _members[0] = new org.omg.CORBA.StructMember("operation", _tcOf_members0, null);
      org.omg.CORBA.TypeCode _tcOf_members1 = null;
      // A bound of 0 makes this an unbounded wide string.
      _tcOf_members1 = org.omg.CORBA.ORB.init().create_wstring_tc(0);
      _members[1] = new org.omg.CORBA.StructMember("serviceName", _tcOf_members1, null);
      org.omg.CORBA.TypeCode _tcOf_members2 = null;
      _tcOf_members2 = net.jalnero.smgt.sae.sae.AttrSeqHelper.type();
      _members[2] = new org.omg.CORBA.StructMember("attributes", _tcOf_members2, null);
      _type = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.ActionExtHelper.id(), "ActionExt", _members);
    }
    return _type;
  }
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.ActionExt s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.ActionExt extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/ActionExt:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.ActionExt read(org.omg.CORBA.portable.InputStream in) {
    net.jalnero.smgt.sae.sae.ActionExt result = new net.jalnero.smgt.sae.sae.ActionExt();
    // The unsigned 32-bit value lands in a Java int, so values above Integer.MAX_VALUE come back
    // negative.
    result.operation = in.read_ulong();
    result.serviceName = in.read_wstring();
    // Nested read: the attribute sequence starts right after the service name on the stream.
    result.attributes = net.jalnero.smgt.sae.sae.AttrSeqHelper.read(in);
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.ActionExt s) {
    out.write_ulong(s.operation);
    out.write_wstring(s.serviceName);
    net.jalnero.smgt.sae.sae.AttrSeqHelper.write(out, s.attributes);
  }
}

/*
 * Marshals OperationFailed to and from CORBA streams and Any values as its repository id followed
 * by the reason string, and describes that layout with an exception TypeCode. read and write must
 * keep the same field order, since neither carries field names.
 */
package net.jalnero.smgt.sysman.mi;

public final class OperationFailedHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    // Built on the first call and reused afterwards; a string TypeCode with bound 0 means an
    // unbounded string.
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init().create_exception_tc(OperationFailedHelper.id(), "OperationFailed", new org.omg.CORBA.StructMember[] {
        new org.omg.CORBA.StructMember("reason", org.omg.CORBA.ORB.init().create_string_tc(0), null)
      });
    }
    return _type;
  }
  public static final void insert(org.omg.CORBA.Any any, OperationFailed s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final OperationFailed extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final String id() {
    return "IDL:net/jalnero/smgt/sysman/mi/OperationFailed:1.0";
  }
  public static final OperationFailed read(org.omg.CORBA.portable.InputStream in) {
    OperationFailed result = new OperationFailed();
    // The leading id must match exactly, or the stream is rejected with MARSHAL before reason is
    // read.
    if (!in.read_string().equals(id()))
      throw new org.omg.CORBA.MARSHAL("wrong id");
    result.reason = in.read_string();
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, OperationFailed s) {
    out.write_string(id());
    // s must not be null, because its reason field is read directly.
    out.write_string(s.reason);
  }
}

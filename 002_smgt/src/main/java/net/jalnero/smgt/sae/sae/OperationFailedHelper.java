/*
 * Marshals the OperationFailed exception, whose only member is a wide-string message. write sends
 * the repository id from id() before the message, and read compares that id first and throws
 * MARSHAL on a mismatch. type() builds the exception TypeCode once and caches it in a static field
 * for insert and for callers.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class OperationFailedHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_exception_tc(id(), "OperationFailed", new StructMember[]{
        new StructMember("message", ORB.init().create_wstring_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, OperationFailed operationFailed) {
    any.type(type());
    write(any.create_output_stream(), operationFailed);
  }

  public static final OperationFailed extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/OperationFailed:1.0";
  }

  public static final OperationFailed read(InputStream _in) {
    OperationFailed result = new OperationFailed();
    // A non-matching leading string stops decoding here, so the message is never read and no
    // OperationFailed is returned.
    if (!_in.read_string().equals(id())) throw new MARSHAL("wrong id");
    result.message = _in.read_wstring();
    return result;
  }

  public static final void write(OutputStream out, OperationFailed operationFailed) {
    out.write_string(id());
    out.write_wstring(operationFailed.message);
  }
}

/*
 * Marshals the OverloadException exception, which holds a single wide-string message. write
 * prefixes the message with the repository id from id(), and read checks that prefix before taking
 * the message. type() caches an exception TypeCode with one wide-string member, built on the first
 * call.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class OverloadExceptionHelper {
  private static TypeCode typeCode = null;
  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_exception_tc(id(), "OverloadException", new StructMember[]{
        new StructMember("message", ORB.init().create_wstring_tc(0), null)
      });
    }
    return typeCode;
  }

  public static final void insert(Any any, OverloadException overloadException) {
    any.type(type());
    write(any.create_output_stream(), overloadException);
  }

  public static final OverloadException extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/OverloadException:1.0";
  }

  public static final OverloadException read(InputStream _in) {
    OverloadException result = new OverloadException();
    // Decoding stops with MARSHAL if the leading id string does not match, and the message stays
    // unread.
    if (!_in.read_string().equals(id())) throw new MARSHAL("wrong id");
    result.message = _in.read_wstring();
    return result;
  }

  public static final void write(OutputStream out, OverloadException overloadException) {
    out.write_string(id());
    // The message is written as a wide string after the id, and read expects exactly this order.
    out.write_wstring(overloadException.message);
  }
}

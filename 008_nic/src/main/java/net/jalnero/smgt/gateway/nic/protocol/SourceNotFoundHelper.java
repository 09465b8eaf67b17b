/*
 * Encodes and decodes SourceNotFound exceptions and supplies their cached exception TypeCode,
 * which has a single string member. The stream layout is the repository id followed by the
 * message, and read checks the id before taking the rest.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class SourceNotFoundHelper {

  private static TypeCode _type = null;

  public static final TypeCode type() {
    if (_type == null) {
      _type = ORB.init().create_exception_tc(id(), "SourceNotFound",
        new StructMember[] {
          new StructMember("message",
            ORB.init().create_string_tc(0), null)}
      );
    }
    return _type;
  }

  public static final void insert(Any any, SourceNotFound s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }

  public static final SourceNotFound extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final String id() {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/SourceNotFound:1.0";
  }

  public static final SourceNotFound read(InputStream in) {
    SourceNotFound result = new SourceNotFound();
    // A stream whose leading string is not this exception's id fails with MARSHAL before the
    // message is read.
    if (!in.read_string().equals(id())) throw new MARSHAL("wrong id");
    result.message = in.read_string();
    return result;
  }

  /**
   * The id must precede the message, because read consumes and compares it first.
   */
  public static final void write(OutputStream out, SourceNotFound s) {
    out.write_string(id());
    out.write_string(s.message);
  }

}

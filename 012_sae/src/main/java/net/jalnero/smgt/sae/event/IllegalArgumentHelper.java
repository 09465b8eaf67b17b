/*
 * Marshals IllegalArgument exceptions as the repository id followed by the message string. It also
 * describes them with a lazily built exception TypeCode that has one string member.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class IllegalArgumentHelper
{
  private static TypeCode _type = null;

  /**
   * Built on first use and cached in _type. The string member has bound 0, which makes it
   * unbounded, and matches the message field.
   */
  public static final TypeCode type() { if (_type == null)
    {
      StructMember[] _members = null;
      _members = new StructMember[1];
      _members[0] = new StructMember("message", ORB.init().create_string_tc(0), null);

      _type = ORB.init().create_exception_tc(id(), "IllegalArgument", _members);
    }
    return _type;
  }

  public static final void insert(Any a, IllegalArgument that) {
    a.type(type());
    write(a.create_output_stream(), that);
  }

  public static final IllegalArgument extract(Any a) {
    return read(a.create_input_stream());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/event/IllegalArgument:1.0";
  }

  public static final IllegalArgument read(InputStream istream) {
    IllegalArgument value = new IllegalArgument();

    // read expects the id that write emits first. Any other id raises MARSHAL, so read and write
    // must keep the same field order.
    if (!istream.read_string().equals(id())) {
      throw new MARSHAL("wrong id");
    }
    value.message = istream.read_string();
    return value;
  }

  public static final void write(OutputStream ostream, IllegalArgument value) {
    ostream.write_string(id());
    ostream.write_string(value.message);
  }
}

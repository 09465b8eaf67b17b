/*
 * Maps a Java int to and from CORBA Any values and streams under the alias TypeCode
 * "ASN1_Integer". insert and extract go through write and read, which move the value as a CORBA
 * long, and type() builds the alias once and then reuses it.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ASN1_IntegerHelper
{
  private static TypeCode _type = null;
  public static final void insert(Any any, int s)
  {
    any.type(type());
    write(any.create_output_stream(), s);
  }

  public static final int extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final TypeCode type()
  {
    // Built on the first call with the singleton ORB, then kept in _type and returned unchanged on
    // every later call.
    if(_type == null)
    {
      _type = 
        ORB.init().create_alias_tc(
          id(), 
          "ASN1_Integer",
          ORB.init().get_primitive_tc(TCKind.from_int(3))
        );
    }
    return _type;
  }
  public static final String id()
  {
    return "IDL:asn1/ASN1_Integer:1.0";
  }

  public static final int read(InputStream _in)
  {
    return _in.read_long();
  }

  public static final void write(OutputStream _out, int _s)
  {
    _out.write_long(_s);
  }
}

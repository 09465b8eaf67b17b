/*
 * Maps a Java long to and from CORBA Any values and streams under the alias "ASN1_Unsigned64".
 * insert and extract delegate to write and read, which move the value as a 64-bit CORBA long long,
 * and type() caches the alias after first use.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ASN1_Unsigned64Helper
{
  private static TypeCode _type = null;
  public static final void insert(Any any, long s)
  {
    any.type(type());
    write(any.create_output_stream(), s);
  }

  public static final long extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final TypeCode type()
  {
    // The alias TypeCode is created on first use with the singleton ORB and held in _type
    // afterwards.
    if(_type == null)
    {
      _type = 
        ORB.init().create_alias_tc(
          id(), 
          "ASN1_Unsigned64",
          ORB.init().get_primitive_tc(TCKind.from_int(23))
        );
    }
    return _type;
  }
  public static final String id()
  {
    return "IDL:asn1/ASN1_Unsigned64:1.0";
  }

  public static final long read(InputStream _in)
  {
    return _in.read_longlong();
  }

  public static final void write(OutputStream _out, long _s)
  {
    _out.write_longlong(_s);
  }
}

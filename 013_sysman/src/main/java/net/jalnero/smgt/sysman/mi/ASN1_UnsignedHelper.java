/*
 * Maps a Java int to and from CORBA Any values and streams under the alias "ASN1_Unsigned". insert
 * and extract run through write and read, and the alias TypeCode is built once and cached.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ASN1_UnsignedHelper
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
    if(_type == null)
    {
      _type = 
        ORB.init().create_alias_tc(
          id(), 
          "ASN1_Unsigned",
          ORB.init().get_primitive_tc(TCKind.from_int(5))
        );
    }
    return _type;
  }
  public static final String id()
  {
    return "IDL:asn1/ASN1_Unsigned:1.0";
  }

  public static final int read(InputStream _in)
  {
    // Java has no unsigned int, so a wire value above 2147483647 comes back negative; for example,
    // 4294967295 reads as -1.
    return _in.read_ulong();
  }

  public static final void write(OutputStream _out, int _s)
  {
    _out.write_ulong(_s);
  }
}

/*
 * Maps a Java String to and from CORBA Any values and streams under the alias
 * "ASN1_VisibleString". insert and extract go through write and read, and type() caches the alias
 * after its first build.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class ASN1_VisibleStringHelper
{
  private static TypeCode _type = null;
  public static final void insert(Any any, String s)
  {
    any.type(type());
    write(any.create_output_stream(), s);
  }

  public static final String extract(Any any)
  {
    return read(any.create_input_stream());
  }

  public static final TypeCode type()
  {
    if(_type == null)
    {
      // A bound of 0 makes the aliased string TypeCode unbounded, so strings of any length fit.
      _type = 
        ORB.init().create_alias_tc(
          id(), 
          "ASN1_VisibleString",
          ORB.init().create_string_tc(0)
        );
    }
    return _type;
  }
  public static final String id()
  {
    return "IDL:asn1/ASN1_VisibleString:1.0";
  }

  public static final String read(InputStream _in)
  {
    return _in.read_string();
  }

  public static final void write(OutputStream _out, String _s)
  {
    _out.write_string(_s);
  }
}

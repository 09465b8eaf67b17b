/*
 * Marshals StringSeq, an alias for an unbounded sequence of strings, between Java String arrays,
 * Any values and streams; insert and extract go through write and read.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;

public final class StringSeqHelper
{
  private static TypeCode stringSeqTypeCode = null;


  public static final void insert(Any any, String[] value)
  {
    any.type(type());
    write(any.create_output_stream(),value);
  }

  public static final String[] extract (Any any)
  {
    return read(any.create_input_stream());
  }

  public static final TypeCode type()
  {
    if (stringSeqTypeCode == null)
    {
      stringSeqTypeCode = ORB.init().create_alias_tc(id(),
        "StringSeq",
        ORB.init().create_sequence_tc(0,ORB.init().create_string_tc(0)));
    }

    return stringSeqTypeCode;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/StringSeq:1.0";
  }

  public static final String[] read (org.omg.CORBA.portable.InputStream _in)
  {
    // The element count that write sends first sizes the array; for example 2 followed by "a" and
    // "b" yields a two-element array, and 0 yields an empty one.
    String _result[] = new String[_in.read_long()];
    for(int _o = 0; _o < _result.length; _o++)
    {
      _result[_o] = _in.read_string();
    }
    return _result;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream _out, String[] value)
  {
    _out.write_long(value.length);
    for(int _i = 0; _i < value.length; _i++)
    {
      _out.write_string(value[_i]);
    }
  }
}

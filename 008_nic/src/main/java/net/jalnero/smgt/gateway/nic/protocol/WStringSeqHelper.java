/*
 * Marshals string arrays as an aliased CORBA sequence of unbounded wide strings. It uses the same
 * count-then-elements layout as the narrow string sequence, but each element goes through
 * read_wstring and write_wstring.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class WStringSeqHelper {

  private static TypeCode _type = null;

  public static final void insert(Any any, String [] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }

  public static final String [] extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final TypeCode type() {
    if (_type == null) {
      _type = ORB.init().create_alias_tc(
        id(), "WStringSeq", 
        ORB.init().create_sequence_tc(
                0,
                ORB.init().create_wstring_tc(0)
        ));
    }
    return _type;
  }

  public static final String id() {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/WStringSeq:1.0";
  }

  public static final String [] read(InputStream _in) {
    String [] _result;
    // The count prefixes the elements; for example, a count of 3 reads three wide strings, and a
    // count of 0 yields an empty array.
    int _l_result0 = _in.read_long();
    _result = new String[_l_result0];
    for (int _o1 = 0;_o1 < _result.length; ++_o1) {
      _result[_o1] = _in.read_wstring();
    }
    return _result;
  }

  public static final void write(OutputStream _out, String [] _s) {
    // The length comes first so that read can allocate the whole array before decoding any
    // element.
    _out.write_long(_s.length);
    for (int _i0 = 0; _i0 < _s.length; ++_i0) {
      _out.write_wstring(_s[_i0]);
    }
  }

}

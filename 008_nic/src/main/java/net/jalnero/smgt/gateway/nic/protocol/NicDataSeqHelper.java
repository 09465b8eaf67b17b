/*
 * Marshals NicData arrays as an unbounded IDL sequence: a length prefix followed by each element,
 * written through NicDataHelper.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class NicDataSeqHelper {
  private static TypeCode _type = null;
  
  public static final void insert(org.omg.CORBA.Any any, NicData[] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final NicData[] extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final TypeCode type() {
    if (_type == null) {
      // Alias TypeCode over a sequence of bound 0, meaning no fixed maximum length; it is built
      // once and cached.
      _type = ORB.init().create_alias_tc (id(), "NicDataSeq", ORB.init().create_sequence_tc(0, NicDataHelper.type()));
    }
    return _type;
  }
  public static final String id() {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicDataSeq:1.0";
  }
  public static final NicData[] read(InputStream _in) {
    // The length prefix read here sizes the array. For example, a prefix of 2 reads exactly two
    // NicData structs, and a prefix of 0 gives an empty array.
    NicData _result[] = new NicData[_in.read_long()];
    for (int _l = 0; _l < _result.length; ++_l)
      _result[_l] = NicDataHelper.read(_in);
    return _result;
  }
  public static final void write(OutputStream _out, NicData _s[]) {
    _out.write_long(_s.length);
    for (int _l = 0; _l < _s.length; ++_l)
      NicDataHelper.write(_out, _s[_l]);
  }
}

/*
 * Marshals arrays of 64-bit longs as a sequence on CORBA streams and inside an Any. The count goes
 * out as a long, followed by the values written in one bulk call. read mirrors this by sizing the
 * array from the count and filling it in one bulk read. type() caches an alias of an unbounded
 * sequence of a primitive kind.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class LongLongSeqHelper {
  private static TypeCode typeCode = null;
  public static final void insert(Any any, long[] longs) {
    any.type(type());
    write(any.create_output_stream(), longs);
  }

  public static final long[] extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_alias_tc(id(), "LongLongSeq", ORB.init().create_sequence_tc(0, ORB.init().get_primitive_tc(TCKind.from_int(23))));
    }
    return typeCode;
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/LongLongSeq:1.0";
  }

  public static final long[] read(InputStream _in) {
    // A negative count would make the array allocation throw NegativeArraySizeException. A count
    // of 0 yields an empty array.
    int length = _in.read_long();
    long[] longs = new long[length];
    _in.read_longlong_array(longs, 0, length);
    return longs;
  }

  public static final void write(OutputStream out, long[] longs) {
    out.write_long(longs.length);
    out.write_longlong_array(longs, 0, longs.length);
  }
}

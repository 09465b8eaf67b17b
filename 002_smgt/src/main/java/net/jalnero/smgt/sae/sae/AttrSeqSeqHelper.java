/*
 * Converts a two-level array of Attr values to and from CORBA streams and Any containers. write
 * sends the outer count as a long and then passes each inner array to AttrSeqHelper.write. read
 * takes the same steps in the same order, so both sides must go through these helpers for the
 * layout to line up. type() builds the alias-of-sequence TypeCode on its first call.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class AttrSeqSeqHelper {
  /**
   * Stays null until the first type() call, which builds the TypeCode and keeps it for all later
   * calls.
   */
  private static TypeCode typeCode = null;
  public static final void insert(Any any, Attr[][] attrs) {
    any.type(type());
    write(any.create_output_stream(), attrs);
  }

  public static final Attr[][] extract(Any any) {
    return read(any.create_input_stream());
  }

  public static final TypeCode type() {
    if (typeCode == null) {
      typeCode = ORB.init().create_alias_tc(id(), "AttrSeqSeq", ORB.init().create_sequence_tc(0, AttrSeqHelper.type()));
    }
    return typeCode;
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/sae/AttrSeqSeq:1.0";
  }

  public static final Attr[][] read(InputStream _in) {
    Attr[][] attrs;
    attrs = new Attr[_in.read_long()][];
    for (int i = 0; i < attrs.length; ++i) {
      attrs[i] = AttrSeqHelper.read(_in);
    }
    return attrs;
  }

  public static final void write(OutputStream out, Attr[][] attrs) {
    out.write_long(attrs.length);
    for (int i = 0; i < attrs.length; ++i) {
      AttrSeqHelper.write(out, attrs[i]);
    }
  }
}

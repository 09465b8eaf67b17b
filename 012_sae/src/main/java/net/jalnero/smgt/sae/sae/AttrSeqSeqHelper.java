package net.jalnero.smgt.sae.sae;

/**
 * Marshals two-level Attr arrays as the aliased sequence AttrSeqSeq, a sequence of AttrSeq. write
 * sends the outer count as a long and then each inner array through AttrSeqHelper, which writes
 * its own count. read mirrors this, and type() caches the alias TypeCode.
 */
public final class AttrSeqSeqHelper {
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.Attr[][] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.Attr[][] extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.sae.sae.AttrSeqSeqHelper.id(), "AttrSeqSeq", org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.sae.sae.AttrSeqHelper.type()));
    }
    return _type;
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/AttrSeqSeq:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.Attr[][] read(org.omg.CORBA.portable.InputStream in) {
    // Only the outer dimension is sized here. For example, an outer count of 2 followed by inner
    // counts of 1 and 3 gives rows of length 1 and 3.
    net.jalnero.smgt.sae.sae.Attr[][] result = new net.jalnero.smgt.sae.sae.Attr[in.read_long()][];
    for (int i = 0; i < result.length; i++) {
      result[i] = net.jalnero.smgt.sae.sae.AttrSeqHelper.read(in);
    }
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.Attr[][] s) {
    out.write_long(s.length);
    for (int i = 0; i < s.length; i++) {
      net.jalnero.smgt.sae.sae.AttrSeqHelper.write(out, s[i]);
    }
  }
}

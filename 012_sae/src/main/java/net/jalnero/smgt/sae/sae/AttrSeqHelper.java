package net.jalnero.smgt.sae.sae;

/**
 * Marshals Attr arrays as the aliased sequence AttrSeq. write sends the element count as a long
 * and then each Attr through AttrHelper, and read sizes the array from that count and fills it in
 * stream order. type() caches an alias around an unbounded sequence of AttrHelper's TypeCode.
 */
public final class AttrSeqHelper {
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.Attr[] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.Attr[] extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.sae.sae.AttrSeqHelper.id(), "AttrSeq", org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.sae.sae.AttrHelper.type()));
    }
    return _type;
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/AttrSeq:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.Attr[] read(org.omg.CORBA.portable.InputStream in) {
    // For example, a count of 2 reads two Attr structs, and a count of 0 returns an empty array.
    net.jalnero.smgt.sae.sae.Attr[] result = new net.jalnero.smgt.sae.sae.Attr[in.read_long()];
    for (int i = 0; i < result.length; i++) {
      result[i] = net.jalnero.smgt.sae.sae.AttrHelper.read(in);
    }
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.Attr[] s) {
    out.write_long(s.length);
    for (int i = 0; i < s.length; i++) {
      net.jalnero.smgt.sae.sae.AttrHelper.write(out, s[i]);
    }
  }
}

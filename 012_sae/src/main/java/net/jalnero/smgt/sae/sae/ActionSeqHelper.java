/*
 * Marshals Action arrays as the aliased sequence ActionSeq. write sends the length as a long and
 * then each Action through ActionHelper, and read uses that leading count to size the array before
 * reading each element. type() caches an alias around an unbounded sequence of ActionHelper's
 * TypeCode.
 */
package net.jalnero.smgt.sae.sae;

public final class ActionSeqHelper {
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.Action[] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.Action[] extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.sae.sae.ActionSeqHelper.id(), "ActionSeq", org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.sae.sae.ActionHelper.type()));
    }
    return _type;
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/ActionSeq:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.Action[] read(org.omg.CORBA.portable.InputStream in) {
    // For example, a count of 3 gives a three-element array filled in stream order, and a count of
    // 0 gives an empty array.
    net.jalnero.smgt.sae.sae.Action[] result = new net.jalnero.smgt.sae.sae.Action[in.read_long()];
    for (int i = 0; i < result.length; i++) {
      result[i] = net.jalnero.smgt.sae.sae.ActionHelper.read(in);
    }
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.Action[] s) {
    out.write_long(s.length);
    for (int i = 0; i < s.length; i++) {
      net.jalnero.smgt.sae.sae.ActionHelper.write(out, s[i]);
    }
  }
}

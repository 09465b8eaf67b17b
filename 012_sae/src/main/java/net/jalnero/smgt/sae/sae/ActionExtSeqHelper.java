/*
 * Marshals ActionExt arrays as the aliased sequence ActionExtSeq. write emits the element count as
 * a long and then each element through ActionExtHelper, and read reverses that, sizing the array
 * from the count before filling it. type() wraps an unbounded sequence of ActionExtHelper's
 * TypeCode in an alias and caches it.
 */
package net.jalnero.smgt.sae.sae;

public final class ActionExtSeqHelper {
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.ActionExt[] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.ActionExt[] extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.sae.sae.ActionExtSeqHelper.id(), "ActionExtSeq", org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.sae.sae.ActionExtHelper.type()));
    }
    return _type;
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/ActionExtSeq:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.ActionExt[] read(org.omg.CORBA.portable.InputStream in) {
    // For example, a count of 2 yields a two-element array filled by two ActionExtHelper reads,
    // and a count of 0 yields an empty array.
    net.jalnero.smgt.sae.sae.ActionExt[] result = new net.jalnero.smgt.sae.sae.ActionExt[in.read_long()];
    for (int i = 0; i < result.length; i++) {
      result[i] = net.jalnero.smgt.sae.sae.ActionExtHelper.read(in);
    }
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.ActionExt[] s) {
    out.write_long(s.length);
    for (int i = 0; i < s.length; i++) {
      net.jalnero.smgt.sae.sae.ActionExtHelper.write(out, s[i]);
    }
  }
}

/*
 * Marshals String arrays as the aliased sequence Arguments, made of unbounded wide strings. write
 * emits the count as a long and then each string with write_wstring, and read reads the count
 * first to size the array, then reads that many wide strings. type() caches the alias TypeCode.
 */
package net.jalnero.smgt.sae.sae;

public final class ArgumentsHelper {
  public static final void insert(org.omg.CORBA.Any any, java.lang.String[] s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final java.lang.String[] extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.sae.sae.ArgumentsHelper.id(), "Arguments", org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().create_wstring_tc(0)));
    }
    return _type;
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/Arguments:1.0";
  }
  public static final java.lang.String[] read(org.omg.CORBA.portable.InputStream in) {
    // For example, a count of 2 yields a two-element array, and a count of 0 yields an empty
    // array.
    java.lang.String[] result = new java.lang.String[in.read_long()];
    for (int i = 0; i < result.length; i++) {
      result[i] = in.read_wstring();
    }
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, java.lang.String[] s) {
    out.write_long(s.length);
    for (int i = 0; i < s.length; i++) {
      out.write_wstring(s[i]);
    }
  }
}

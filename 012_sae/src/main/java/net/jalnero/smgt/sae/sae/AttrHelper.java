package net.jalnero.smgt.sae.sae;

/**
 * Marshals Attr structs to and from CORBA streams and Any values, and builds their TypeCode. name
 * travels as a narrow string, and values follows as a wide-string sequence handled by
 * WStringSeqHelper. read, write and the member order in type() must agree, because the stream
 * carries no field tags.
 */
public final class AttrHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type() {
    // The struct TypeCode is built on the first call and cached in _type.
    if (_type == null) {
      org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[2];
      org.omg.CORBA.TypeCode _tcOf_members0 = null;
      _tcOf_members0 = org.omg.CORBA.ORB.init().create_string_tc(0);
      _members[0] = new org.omg.CORBA.StructMember("name", _tcOf_members0, null);
      org.omg.CORBA.TypeCode _tcOf_members1 = null;
      // The values member reuses WStringSeqHelper's TypeCode, so the two definitions must describe
      // the same sequence.
      _tcOf_members1 = net.jalnero.smgt.sae.sae.WStringSeqHelper.type();
      _members[1] = new org.omg.CORBA.StructMember("values", _tcOf_members1, null);
      _type = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.sae.sae.AttrHelper.id(), "Attr", _members);
    }
    return _type;
  }
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.Attr s) {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.sae.sae.Attr extract(org.omg.CORBA.Any any) {
    return read(any.create_input_stream());
  }
  public static final java.lang.String id() {
    return "IDL:smgt.jalnero.net/sae/Attr:1.0";
  }
  public static final net.jalnero.smgt.sae.sae.Attr read(org.omg.CORBA.portable.InputStream in) {
    net.jalnero.smgt.sae.sae.Attr result = new net.jalnero.smgt.sae.sae.Attr();
    result.name = in.read_string();
    // The value sequence is read right after the name, in the same order write produced it.
    result.values = net.jalnero.smgt.sae.sae.WStringSeqHelper.read(in);
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.Attr s) {
    out.write_string(s.name);
    net.jalnero.smgt.sae.sae.WStringSeqHelper.write(out, s.values);
  }
}

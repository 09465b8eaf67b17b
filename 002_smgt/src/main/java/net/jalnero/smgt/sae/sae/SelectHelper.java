/*
 * Marshals the Select struct, a sequence of attribute names plus a filter string, to and from
 * CORBA streams and Any values. write sends the attributes through StringSeqHelper and then the
 * filter, and read takes them back in the same order. type() caches a struct TypeCode whose member
 * order follows that layout.
 */
package net.jalnero.smgt.sae.sae;

public final class SelectHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // The attributes member reuses StringSeqHelper's TypeCode, so the struct's description stays
      // consistent with how read and write encode it.
      _type = org.omg.CORBA.ORB.init ().create_struct_tc (net.jalnero.smgt.sae.sae.SelectHelper.id (), "Select", new org.omg.CORBA.StructMember[] { new org.omg.CORBA.StructMember ("attributes", net.jalnero.smgt.sae.sae.StringSeqHelper.type (), null), new org.omg.CORBA.StructMember ("filter", org.omg.CORBA.ORB.init ().create_string_tc (0), null)});
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.Select that)
  {
    any.type (type ());
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sae.Select extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/Select:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.Select read (org.omg.CORBA.portable.InputStream istream)
  {
    net.jalnero.smgt.sae.sae.Select value = new net.jalnero.smgt.sae.sae.Select ();
    // The attributes must come off the stream before the filter, because write put them there
    // first. Swapping these two lines would misread both fields.
    value.attributes = net.jalnero.smgt.sae.sae.StringSeqHelper.read (istream);
    value.filter = istream.read_string ();
    return value;
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.Select value)
  {
    net.jalnero.smgt.sae.sae.StringSeqHelper.write (ostream, value.attributes);
    ostream.write_string (value.filter);
  }

}

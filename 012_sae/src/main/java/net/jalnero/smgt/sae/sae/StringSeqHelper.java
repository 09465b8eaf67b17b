/*
 * Marshals a string array as a CORBA sequence: a long element count followed by each string in
 * index order. It also supplies an alias TypeCode for the sequence, which it caches.
 */
package net.jalnero.smgt.sae.sae;

public final class StringSeqHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final void insert(final org.omg.CORBA.Any any,final String[] that)
  {
    any.type(type());
    write (any.create_output_stream(),that);
  }

  public static final String[] extract(final org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    // The TypeCode is built on the first call and reused afterwards; bound 0 makes both the
    // sequence and its strings unbounded.
    if (_type == null) {
       _type = org.omg.CORBA.ORB.init().create_alias_tc
   (net.jalnero.smgt.sae.sae.StringSeqHelper.id(),"StringSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0,org.omg.CORBA.ORB.init().create_string_tc(0)));
    }
    return _type;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/StringSeq:1.0";
  }

  public static final String[] read(final org.omg.CORBA.portable.InputStream istream)
  {
    String[] value = null;
    // A count of 0 yields an empty array, not null.
    final int length = istream.read_long();
    value = new String[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = istream.read_string();
    return value;
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final String[] value)
  {
    // A null array fails here with NullPointerException before anything is written.
    ostream.write_long(value.length);
    for (int i = 0;i < value.length; ++i)
      ostream.write_string(value[i]);
  }

}

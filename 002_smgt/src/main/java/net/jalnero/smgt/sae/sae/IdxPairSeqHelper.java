/*
 * Converts IdxPair arrays to and from CORBA streams and Any values: type() builds the alias
 * TypeCode once and caches it in _type, insert tags the Any with that type before writing, and
 * read and write pass each element to IdxPairHelper.
 */
package net.jalnero.smgt.sae.sae;

/**
 * Sequence of IdxPair: the element count, then each pair as two ulongs.
 */
public final class IdxPairSeqHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final void insert(final org.omg.CORBA.Any any,final IdxPair[] that)
  {
    any.type(type());
    write (any.create_output_stream(),that);
  }

  public static final IdxPair[] extract(final org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    if (_type == null) {
       // Bound 0 makes the sequence unbounded, and the alias wraps it under this id and the name
       // IdxPairSeq.
       _type = org.omg.CORBA.ORB.init().create_alias_tc
   (net.jalnero.smgt.sae.sae.IdxPairSeqHelper.id(),"IdxPairSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0,IdxPairHelper.type()));
    }
    return _type;
  }

  public static final String id()
  {
    return "IDL:smgt.jalnero.net/sae/IdxPairSeq:1.0";
  }

  public static final IdxPair[] read(final org.omg.CORBA.portable.InputStream istream)
  {
    // The element count that write puts first comes back here, and a negative count makes the
    // array allocation throw NegativeArraySizeException.
    final int length = istream.read_long();
    final IdxPair[] value = new IdxPair[length];
    for (int i = 0;i < value.length; ++i)
      value[i] = IdxPairHelper.read(istream);
    return value;
  }

  public static final void write(final org.omg.CORBA.portable.OutputStream ostream,final IdxPair[] value)
  {
    ostream.write_long(value.length);
    for (int i = 0;i < value.length; ++i)
      IdxPairHelper.write(ostream,value[i]);
  }

}

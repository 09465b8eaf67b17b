/*
 * Marshals arrays of NicLocatorResult as a CORBA sequence: a long count followed by each element
 * through NicLocatorResultHelper. type() wraps an unbounded sequence TypeCode in an alias with
 * this sequence's repository id. insert and extract route through write and read.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * A CORBA helper for the NicLocatorResult sequences.
 */


final public class NicLocatorResultSeqHelper
 {
  private static org.omg.CORBA.TypeCode typeCode = null;

  public static final void insert(org.omg.CORBA.Any any,net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult[] s)
  {
    any.type(type());
    write(any.create_output_stream(),s);
  }

  public static final net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult[] extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    if (typeCode==null)
    {
      // A bound of 0 declares the sequence unbounded.
      typeCode = org.omg.CORBA.ORB.init().create_alias_tc(NicLocatorResultSeqHelper.id(),"NicLocatorResultSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0,NicLocatorResultHelper.type()));
    }
    return typeCode;
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorResultSeq:1.0";
  }

  public static final net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult[] read(org.omg.CORBA.portable.InputStream in)
  {
    int length = in.read_long();
    // A negative count from the stream raises MARSHAL before any element is read. A count of zero
    // yields an empty array.
    if (length < 0)
      throw new org.omg.CORBA.MARSHAL("Invalid sequence length " + length);
    // Elements are gathered in a list and copied into an exactly sized array at the end.
    java.util.List items = new java.util.ArrayList();
    for (int i=0;i<length;i++) 
    {
      items.add(net.jalnero.smgt.gateway.nic.protocol.NicLocatorResultHelper.read(in));
    }
    net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult[] result = new net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult[items.size()];
    items.toArray(result);
    return result;
  }

  public static final void write(org.omg.CORBA.portable.OutputStream out,net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult[] s)
  {
    // The array length goes out first, so that read knows how many results follow.
    out.write_long(s.length);
    for (int i=0;i<s.length;i++) 
    {
      NicLocatorResultHelper.write(out,s[i]);
    }
  }
}

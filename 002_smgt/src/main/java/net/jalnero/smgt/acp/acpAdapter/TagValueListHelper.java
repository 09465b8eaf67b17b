/*
 * Marshals the TagValueList sequence as a length prefix followed by each element in array order.
 * The type code is an alias named TagValueList over an unbounded sequence of TagValue and is
 * cached after the first call. For example, two entries are sent as the long 2 and then two
 * tag/value pairs, while an empty array is sent as 0 and read back as an empty array rather than
 * null.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class TagValueListHelper
{
 

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.acp.acpAdapter.TagValue[] s)
  {
    any.type(type());
    write(any.create_output_stream(), s);
  }
  public static final net.jalnero.smgt.acp.acpAdapter.TagValue[] extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final org.omg.CORBA.TypeCode type()
  {
    if (__typeCode == null)
    {
      // A bound of 0 in create_sequence_tc means the sequence has no maximum length.
      __typeCode = org.omg.CORBA.ORB.init().create_alias_tc(
		net.jalnero.smgt.acp.acpAdapter.TagValueListHelper.id(),
		"TagValueList",
		org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.acp.acpAdapter.TagValueHelper.type())
		);
    }
    return __typeCode;
  }
  public static final String id()
  {
    return "IDL:acpAdapter/TagValueList:1.0";
  }
  public static final net.jalnero.smgt.acp.acpAdapter.TagValue[] read(org.omg.CORBA.portable.InputStream in) 
  {
    net.jalnero.smgt.acp.acpAdapter.TagValue[] result = null;
    // The array is sized from the received count, and a negative count makes the allocation throw
    // NegativeArraySizeException.
    int _len0 = in.read_long();
    result = new net.jalnero.smgt.acp.acpAdapter.TagValue[_len0];
    for(int _o1 = 0;_o1 < result.length; ++_o1)
      result[_o1] = net.jalnero.smgt.acp.acpAdapter.TagValueHelper.read(in);
    return result;
  }
  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.acp.acpAdapter.TagValue[] s)
  {
    // The element count goes first so read can size its array before decoding any element.
    out.write_long(s.length);
    for (int _i0 = 0; _i0 < s.length; ++_i0)
      net.jalnero.smgt.acp.acpAdapter.TagValueHelper.write(out, s[_i0]);
  }
}

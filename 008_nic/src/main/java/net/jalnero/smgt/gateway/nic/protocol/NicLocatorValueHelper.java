/*
 * Converts NicLocatorValue structs to and from CORBA streams and Any values, and builds their
 * TypeCode. The fields go in one fixed order: the value as a wide string, then interimValues, then
 * extraInfo. read, write and the member list in type() must stay in that same order.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * The CORBA helper for the NicLocatorValue.
 */
final public class NicLocatorValueHelper
{
  /**
   * Built lazily on the first type() call and reused afterwards.
   */
  private static org.omg.CORBA.TypeCode typeCode = null;

  public static final org.omg.CORBA.TypeCode type()
  {
    if (typeCode == null)
    {
      // A wide-string bound of 0 means the value string has no length limit.
      typeCode = org.omg.CORBA.ORB.init().create_struct_tc(NicLocatorValueHelper.id(),"NicLocatorValue",new org.omg.CORBA.StructMember[]{
      new org.omg.CORBA.StructMember("value",org.omg.CORBA.ORB.init().create_wstring_tc(0),null),
      new org.omg.CORBA.StructMember("interimValues",AttrSeqHelper.type (),null),
      new org.omg.CORBA.StructMember("extraInfo",AttrSeqHelper.type (),null)
      });
      }
    return typeCode;
  }

  /**
   * Inserts the value into an Any.
   */
  public static final void insert(org.omg.CORBA.Any any,NicLocatorValue s)
  {
    any.type(type());
    write(any.create_output_stream(),s);
  }

  /**
   * Extracts the value from an Any.
   */
  public static final NicLocatorValue extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorValue:1.0";
  }

  /**
   * Extracts CORBA data from the input stream.
   */
  public static final NicLocatorValue read(org.omg.CORBA.portable.InputStream in)
  {
    NicLocatorValue result = new NicLocatorValue();
    // Starts from the no-arg instance and overwrites each field from the stream in the order that
    // write emits them.
    result.value = in.read_wstring();
    result.interimValues = AttrSeqHelper.read (in);
    result.extraInfo = AttrSeqHelper.read (in);
    return result;
  }

  /**
   * Writes CORBA data to the output stream.
   */
  public static final void write(org.omg.CORBA.portable.OutputStream out,NicLocatorValue s)
  {
    out.write_wstring(s.value);
    AttrSeqHelper.write (out,s.interimValues);
    AttrSeqHelper.write (out,s.extraInfo);
  }
}

/*
 * Converts NicLocatorKey structs to and from CORBA streams and Any values, and builds their
 * TypeCode. read and write handle the fields in one fixed order: the key as a wide string, then
 * constraints, then extraInfo. That order must match the member list in type().
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * A CORBA helper class for the NicLocatorKey.
 */
final public class NicLocatorKeyHelper
{

  /**
   * Built lazily on the first type() call and reused afterwards.
   */
  private static org.omg.CORBA.TypeCode typeCode = null;

  public static final org.omg.CORBA.TypeCode type()
  {
    if (typeCode == null)
    {
      typeCode = org.omg.CORBA.ORB.init().create_struct_tc(NicLocatorKeyHelper.id(),"NicLocatorKey",new org.omg.CORBA.StructMember[]{
      new org.omg.CORBA.StructMember("key",org.omg.CORBA.ORB.init().create_wstring_tc(0),null),
      new org.omg.CORBA.StructMember("constraints",AttrSeqHelper.type (),null),
      new org.omg.CORBA.StructMember("extraInfo",AttrSeqHelper.type (),null)
      });
    }
    return typeCode;
  }

  public static final void insert(org.omg.CORBA.Any any,NicLocatorKey s)
  {
    // The Any's type is set before the data is written, so it carries the struct TypeCode along
    // with the marshalled fields.
    any.type(type ());
    write(any.create_output_stream(),s);
  }

  public static final NicLocatorKey extract(org.omg.CORBA.Any any)
  {
    return read(any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorKey:1.0";
  }

  public static final NicLocatorKey read(org.omg.CORBA.portable.InputStream in)
  {
    // Starts from the no-arg instance; every field is then overwritten from the stream in the
    // write order.
    NicLocatorKey result = new NicLocatorKey();
    result.key = in.read_wstring();
    result.constraints = AttrSeqHelper.read (in);
    result.extraInfo = AttrSeqHelper.read (in);
    return result;
  }

  public static final void write(org.omg.CORBA.portable.OutputStream out,NicLocatorKey s)
  {
    out.write_wstring(s.key);
    AttrSeqHelper.write (out,s.constraints);
    AttrSeqHelper.write (out,s.extraInfo);
  }

}

/*
 * Marshals NicLocatorResult structs by passing each field to its own helper in a fixed order: key,
 * failure cause, then the value sequence. read, write and the member list in type() share this
 * order and must change together. insert and extract wrap the same stream logic around an Any.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * A CORBA helper class for the NicLocatorResult.
 */
final public class NicLocatorResultHelper
 {

  /**
   * Built lazily on the first type() call and reused afterwards.
   */
  private static org.omg.CORBA.TypeCode typeCode = null;

  public static final org.omg.CORBA.TypeCode type() {
    if (typeCode == null)
    {
      // The struct TypeCode nests the key, failure cause and value-sequence TypeCodes. Calling it
      // therefore also builds and caches those helpers' TypeCodes.
      typeCode = org.omg.CORBA.ORB.init().create_struct_tc(NicLocatorResultHelper.id(),"NicLocatorResult",new org.omg.CORBA.StructMember[]{
      new org.omg.CORBA.StructMember("key",net.jalnero.smgt.gateway.nic.protocol.NicLocatorKeyHelper.type(),null),
      new org.omg.CORBA.StructMember("failureCause",net.jalnero.smgt.gateway.nic.protocol.NICExceptionInfoHelper.type(),null),
      new org.omg.CORBA.StructMember("value",NicLocatorValueSeqHelper.type(),null)
      });
    }
    return typeCode;
  }
  public static final void insert(org.omg.CORBA.Any any,net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult s)
  {
    any.type(type());
    write(any.create_output_stream(),s);
  }

  public static final net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult extract(org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream());
  }

  public static final String id()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorResult:1.0";
  }

  public static final net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult read(org.omg.CORBA.portable.InputStream in)
  {
    // The no-arg constructor leaves all three fields null, and each one is then filled from the
    // stream in turn.
    NicLocatorResult result = new NicLocatorResult();
    result.key = net.jalnero.smgt.gateway.nic.protocol.NicLocatorKeyHelper.read (in);
    result.failureCause = net.jalnero.smgt.gateway.nic.protocol.NICExceptionInfoHelper.read(in);
    result.value = NicLocatorValueSeqHelper.read(in);
    return result;
  }

  public static final void write(org.omg.CORBA.portable.OutputStream out,net.jalnero.smgt.gateway.nic.protocol.NicLocatorResult s)
  {
    // The field order here mirrors read exactly; swapping two calls would desynchronize the peer's
    // unmarshalling.
    net.jalnero.smgt.gateway.nic.protocol.NicLocatorKeyHelper.write(out,s.key);
    net.jalnero.smgt.gateway.nic.protocol.NICExceptionInfoHelper.write(out,s.failureCause);
    NicLocatorValueSeqHelper.write(out,s.value);
  }

}

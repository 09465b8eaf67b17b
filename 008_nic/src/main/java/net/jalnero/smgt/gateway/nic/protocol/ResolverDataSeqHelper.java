/*
 * Marshalling helper for the ResolverDataSeq IDL alias, a sequence of ResolverDataUnion values. On
 * the wire the sequence is a long count followed by each union in order, each written or read by
 * ResolverDataUnionHelper. insert and extract move the same encoding into and out of an Any.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public final class ResolverDataSeqHelper {
  private static org.omg.CORBA.TypeCode _type = null;
  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] s) {
  any.type (type ());
  write (any.create_output_stream (), s);
  }
  public static final net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] extract (org.omg.CORBA.Any any) {
  return read (any.create_input_stream ());
  }
  public static final org.omg.CORBA.TypeCode type () {
    // Built on first use and then cached. A bound of 0 makes the sequence type unbounded, and it
    // is wrapped in an alias that carries the id below.
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init ().create_alias_tc (net.jalnero.smgt.gateway.nic.protocol.ResolverDataSeqHelper.id (), "ResolverDataSeq", org.omg.CORBA.ORB.init().create_sequence_tc(0, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.type ()));
    }
    return _type;
  }
  public static final String id () {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/ResolverDataSeq:1.0";
  }
  public static final net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] read (org.omg.CORBA.portable.InputStream input) {
    // The array size is whatever count the sender wrote ahead of the elements.
    int len = input.read_long ();
    net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] result = new net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[len];
    for (int i = 0; i < result.length; i++)
  {
    result[i] = net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.read (input);
  }
    return result;
  }
  public static final void write (org.omg.CORBA.portable.OutputStream output, net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnion[] seq) {
    output.write_long (seq.length);
    for (int i = 0; i < seq.length; i++)
  {
    net.jalnero.smgt.gateway.nic.protocol.ResolverDataUnionHelper.write (output, seq[i]);
  }
  }
}

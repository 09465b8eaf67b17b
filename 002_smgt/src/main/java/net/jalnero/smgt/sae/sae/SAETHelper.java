/*
 * Converts the SAET enumeration to and from CORBA streams and Any values. On the wire each SAET is
 * a single long: write sends the value from value(), and read passes it back through
 * SAET.from_int. type() builds the enum TypeCode once and caches it, and insert uses it to tag an
 * Any before writing through write.
 */
package net.jalnero.smgt.sae.sae;

public final class SAETHelper
{
  /**
   * Null until type() first runs; after that every call returns this same cached TypeCode.
   */
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // ORB.init() with no arguments returns the singleton ORB, which serves here only as a
      // TypeCode factory. A CORBA enum member's position in this array is its ordinal, so
      // reordering the names changes what each integer means.
      _type = org.omg.CORBA.ORB.init ().create_enum_tc (net.jalnero.smgt.sae.sae.SAETHelper.id (), "SAET", new java.lang.String[] { "SAET_PUBLIC_IP_AUTHENTICATION", "SAET_MUTEX_GROUPS", "SAET_SERVICE_AUTHORIZATION", "SAET_ANONYMOUS_USER", "SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN", "SAET_INHERITED_SUBSCRIPTION", "SAET_SERVICE_UNAVAILABLE", "SAET_SUBSCRIPTION_AUTHORIZATION", "SAET_ACTIVATE_ONLY", "SAET_INVISIBLE", "SAET_FILTERED_OUT", "SAET_NO_SESSION_MODIFICATION", "SAET_TRANSIENT_EXCEPTION", "SAET_PERSISTENT_ACTIVATION"} );
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.sae.SAET that)
  {
    // The type is set first so the Any reports the enum TypeCode; write then fills the stream the
    // Any hands out.
    any.type (type ());
    org.omg.CORBA.portable.OutputStream out = any.create_output_stream ();
    write (out, that);
  }

  public static final net.jalnero.smgt.sae.sae.SAET extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/SAET:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.SAET read (org.omg.CORBA.portable.InputStream in)
  {
    // Reads the 4-byte integer that write produced with write_long, so both sides must use the
    // same integer width.
    return net.jalnero.smgt.sae.sae.SAET.from_int (in.read_long ());
  }

  public static final void write (org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.sae.SAET that)
  {
    out.write_long (that.value ());
  }

}

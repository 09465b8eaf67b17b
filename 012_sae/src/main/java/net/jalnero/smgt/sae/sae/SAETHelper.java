/*
 * Converts SAET values to and from their wire form, a single 32-bit long holding the value's code,
 * and describes the type as a CORBA enum TypeCode for use in Any values.
 */
package net.jalnero.smgt.sae.sae;

public final class SAETHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    // Built on the first call and kept in _type. The fourteen names must stay in the order of the
    // SAET int codes, 0 to 13, so that enum positions line up.
    if (_type == null) {
      _type = org.omg.CORBA.ORB.init () .create_enum_tc (net.jalnero.smgt.sae.sae.SAETHelper.id (), "SAET", new String[] { "SAET_PUBLIC_IP_AUTHENTICATION", "SAET_MUTEX_GROUPS", "SAET_SERVICE_AUTHORIZATION", "SAET_ANONYMOUS_USER", "SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN", "SAET_INHERITED_SUBSCRIPTION", "SAET_SERVICE_UNAVAILABLE", "SAET_SUBSCRIPTION_AUTHORIZATION", "SAET_ACTIVATE_ONLY", "SAET_INVISIBLE", "SAET_FILTERED_OUT", "SAET_NO_SESSION_MODIFICATION", "SAET_TRANSIENT_EXCEPTION", "SAET_PERSISTENT_ACTIVATION" }
 );
    }
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any a, net.jalnero.smgt.sae.sae.SAET that)
  {
    a.type (type ());
    write (a.create_output_stream (), that);
  }

  public static final net.jalnero.smgt.sae.sae.SAET extract (org.omg.CORBA.Any a)
  {
    return read (a.create_input_stream ());
  }

  public static final String id ()
  {
    return "IDL:smgt.jalnero.net/sae/SAET:1.0";
  }

  public static final net.jalnero.smgt.sae.sae.SAET read (org.omg.CORBA.portable.InputStream istream)
  {
    // Codes outside 0 to 13 make from_int throw BAD_PARAM. A received 12, for example, yields
    // SAET_TRANSIENT_EXCEPTION.
    return net.jalnero.smgt.sae.sae.SAET.from_int (istream.read_long ());
  }

  public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.sae.SAET value)
  {
    ostream.write_long (value.value ());
  }

}

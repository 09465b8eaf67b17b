/*
 * Marshals EventAttribute as a 32-bit code and builds its CORBA enum TypeCode, with insert and
 * extract routing the same read and write through an Any.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttributeHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
      _type = org.omg.CORBA.ORB.init ().create_enum_tc (net.jalnero.smgt.sae.event.EventAttributeHelper.id (), "EventAttribute", new String[] { "EA_INTERFACE_NAME", "EA_SESSION_ID", "EA_IF_ALIAS", "EA_IF_DESCR", "EA_IF_INDEX", "EA_NAS_PORT_ID", "EA_NAS_PORT", "EA_NAS_IP", "EA_RADIUS_CLASS", "EA_SERVICE_BUNDLE", "EA_LOGIN_NAME", "EA_IP_ADDRESS", "EA_IP_MASK", "EA_MTU", "EA_BROADCAST_ADDR", "EA_INTERFACE_SPEED", "EA_MAC_ADDRESS", "EA_DHCP_PACKET", "EA_LOGIN_TYPE", "EA_USER_IP_ADDRESS", "EA_INTERFACE_TYPE", "EA_TUNNEL_SERVER_IP_ADDRESS", "EA_TUNNEL_SERVER_IP_MASK", "EA_TUNNEL_ID", "EA_TUNNEL_SESSION_ID" });
    return _type;
  }

  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.EventAttribute that)
  {
    any.type (type ());
    write (any.create_output_stream (), that);
  }

  public static final net.jalnero.smgt.sae.event.EventAttribute extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/event/EventAttribute:1.0";
  }

  public static final net.jalnero.smgt.sae.event.EventAttribute read(org.omg.CORBA.portable.InputStream in)
  {
    // Unknown codes throw BAD_PARAM from from_int rather than returning null.
    return net.jalnero.smgt.sae.event.EventAttribute.from_int(in.read_long());
  }

  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.event.EventAttribute value)
  {
    out.write_long(value.value());
  }

}

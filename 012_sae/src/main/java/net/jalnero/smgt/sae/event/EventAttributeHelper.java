/*
 * Marshals EventAttribute as a CORBA enum: a 32-bit code on the stream, decoded back through
 * from_int, with an enum TypeCode listing the member names in code order. The TypeCode is created
 * on the first type() call and then cached.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttributeHelper
{
    private static org.omg.CORBA.TypeCode _type = null;
    public static final org.omg.CORBA.TypeCode type ()
    {
        if (_type == null)
        {
            // Name positions must line up with the codes in EventAttribute, from index 0 for
            // EA_INTERFACE_NAME through 24 for EA_TUNNEL_SESSION_ID.
            _type = org.omg.CORBA.ORB.init ().create_enum_tc (
                id (),
                "EventAttribute",
                new String[] { "EA_INTERFACE_NAME", "EA_SESSION_ID", "EA_IF_ALIAS", "EA_IF_DESCR", "EA_IF_INDEX", "EA_NAS_PORT_ID", "EA_NAS_PORT", "EA_NAS_IP", "EA_RADIUS_CLASS", "EA_SERVICE_BUNDLE"
                                  , "EA_LOGIN_NAME", "EA_IP_ADDRESS", "EA_IP_MASK", "EA_MTU", "EA_BROADCAST_ADDR", "EA_INTERFACE_SPEED", "EA_MAC_ADDRESS", "EA_DHCP_PACKET", "EA_LOGIN_TYPE", "EA_USER_IP_ADDRESS", "EA_INTERFACE_TYPE", "EA_TUNNEL_SERVER_IP_ADDRESS", "EA_TUNNEL_SERVER_IP_MASK", "EA_TUNNEL_ID", "EA_TUNNEL_SESSION_ID" });
        }
        return _type;
    }
    public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.EventAttribute that)
    {
        // The TypeCode is set before writing so the Any describes the enum code it will hold.
        any.type (type ());
        write (any.create_output_stream (), that);
    }
    public static final net.jalnero.smgt.sae.event.EventAttribute extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }
    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/event/EventAttribute:1.0";
    }
    public static final net.jalnero.smgt.sae.event.EventAttribute read (org.omg.CORBA.portable.InputStream istream)
    {
        // An unknown code throws BAD_PARAM from from_int; it never produces a new instance.
        return net.jalnero.smgt.sae.event.EventAttribute.from_int (istream.read_long ());
    }
    public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.EventAttribute value)
    {
        ostream.write_long (value.value ());
    }
}

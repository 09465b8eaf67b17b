/*
 * Defines the 25 event attribute keys as a closed set of singleton instances, each pairing a
 * constant with an int code from 0 to 24. The codes are what travel on the stream, and from_int
 * maps a code back to its shared instance, so instances can be compared with ==. readResolve
 * routes deserialized copies through from_int, which keeps that identity after Java serialization.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttribute implements org.omg.CORBA.portable.IDLEntity
{
    /**
     * The int constants give switch statements compile-time labels. Each code equals the position
     * of its name in the enum TypeCode built by EventAttributeHelper, so adding a key means
     * extending both lists in the same order.
     */
    public static final int _EA_INTERFACE_NAME = 0;
    public static final EventAttribute EA_INTERFACE_NAME = new EventAttribute (_EA_INTERFACE_NAME);
    public static final int _EA_SESSION_ID = 1;
    public static final EventAttribute EA_SESSION_ID = new EventAttribute (_EA_SESSION_ID);
    public static final int _EA_IF_ALIAS = 2;
    public static final EventAttribute EA_IF_ALIAS = new EventAttribute (_EA_IF_ALIAS);
    public static final int _EA_IF_DESCR = 3;
    public static final EventAttribute EA_IF_DESCR = new EventAttribute (_EA_IF_DESCR);
    public static final int _EA_IF_INDEX = 4;
    public static final EventAttribute EA_IF_INDEX = new EventAttribute (_EA_IF_INDEX);
    public static final int _EA_NAS_PORT_ID = 5;
    public static final EventAttribute EA_NAS_PORT_ID = new EventAttribute (_EA_NAS_PORT_ID);
    public static final int _EA_NAS_PORT = 6;
    public static final EventAttribute EA_NAS_PORT = new EventAttribute (_EA_NAS_PORT);
    public static final int _EA_NAS_IP = 7;
    public static final EventAttribute EA_NAS_IP = new EventAttribute (_EA_NAS_IP);
    public static final int _EA_RADIUS_CLASS = 8;
    public static final EventAttribute EA_RADIUS_CLASS = new EventAttribute (_EA_RADIUS_CLASS);
    public static final int _EA_SERVICE_BUNDLE = 9;
    public static final EventAttribute EA_SERVICE_BUNDLE = new EventAttribute (_EA_SERVICE_BUNDLE);
    public static final int _EA_LOGIN_NAME = 10;
    public static final EventAttribute EA_LOGIN_NAME = new EventAttribute (_EA_LOGIN_NAME);
    public static final int _EA_IP_ADDRESS = 11;
    public static final EventAttribute EA_IP_ADDRESS = new EventAttribute (_EA_IP_ADDRESS);
    public static final int _EA_IP_MASK = 12;
    public static final EventAttribute EA_IP_MASK = new EventAttribute (_EA_IP_MASK);
    public static final int _EA_MTU = 13;
    public static final EventAttribute EA_MTU = new EventAttribute (_EA_MTU);
    public static final int _EA_BROADCAST_ADDR = 14;
    public static final EventAttribute EA_BROADCAST_ADDR = new EventAttribute (_EA_BROADCAST_ADDR);
    public static final int _EA_INTERFACE_SPEED = 15;
    public static final EventAttribute EA_INTERFACE_SPEED = new EventAttribute (_EA_INTERFACE_SPEED);
    public static final int _EA_MAC_ADDRESS = 16;
    public static final EventAttribute EA_MAC_ADDRESS = new EventAttribute (_EA_MAC_ADDRESS);
    public static final int _EA_DHCP_PACKET = 17;
    public static final EventAttribute EA_DHCP_PACKET = new EventAttribute (_EA_DHCP_PACKET);
    public static final int _EA_LOGIN_TYPE = 18;
    public static final EventAttribute EA_LOGIN_TYPE = new EventAttribute (_EA_LOGIN_TYPE);
    public static final int _EA_USER_IP_ADDRESS = 19;
    public static final EventAttribute EA_USER_IP_ADDRESS = new EventAttribute (_EA_USER_IP_ADDRESS);
    public static final int _EA_INTERFACE_TYPE = 20;
    public static final EventAttribute EA_INTERFACE_TYPE = new EventAttribute (_EA_INTERFACE_TYPE);
    public static final int _EA_TUNNEL_SERVER_IP_ADDRESS = 21;
    public static final EventAttribute EA_TUNNEL_SERVER_IP_ADDRESS = new EventAttribute (_EA_TUNNEL_SERVER_IP_ADDRESS);
    public static final int _EA_TUNNEL_SERVER_IP_MASK = 22;
    public static final EventAttribute EA_TUNNEL_SERVER_IP_MASK = new EventAttribute (_EA_TUNNEL_SERVER_IP_MASK);
    public static final int _EA_TUNNEL_ID = 23;
    public static final EventAttribute EA_TUNNEL_ID = new EventAttribute (_EA_TUNNEL_ID);
    public static final int _EA_TUNNEL_SESSION_ID = 24;
    public static final EventAttribute EA_TUNNEL_SESSION_ID = new EventAttribute (_EA_TUNNEL_SESSION_ID);
    public final int value ()
    {
        return _value;
    }
    /**
     * Returns the shared instance for a code; for example, 11 gives EA_IP_ADDRESS.
     */
    public static final EventAttribute from_int (int value)
    {
        switch (value)
        {
        case _EA_INTERFACE_NAME:return EA_INTERFACE_NAME;
        case _EA_SESSION_ID:return EA_SESSION_ID;
        case _EA_IF_ALIAS:return EA_IF_ALIAS;
        case _EA_IF_DESCR:return EA_IF_DESCR;
        case _EA_IF_INDEX:return EA_IF_INDEX;
        case _EA_NAS_PORT_ID:return EA_NAS_PORT_ID;
        case _EA_NAS_PORT:return EA_NAS_PORT;
        case _EA_NAS_IP:return EA_NAS_IP;
        case _EA_RADIUS_CLASS:return EA_RADIUS_CLASS;
        case _EA_SERVICE_BUNDLE:return EA_SERVICE_BUNDLE;
        case _EA_LOGIN_NAME:return EA_LOGIN_NAME;
        case _EA_IP_ADDRESS:return EA_IP_ADDRESS;
        case _EA_IP_MASK:return EA_IP_MASK;
        case _EA_MTU:return EA_MTU;
        case _EA_BROADCAST_ADDR:return EA_BROADCAST_ADDR;
        case _EA_INTERFACE_SPEED:return EA_INTERFACE_SPEED;
        case _EA_MAC_ADDRESS:return EA_MAC_ADDRESS;
        case _EA_DHCP_PACKET:return EA_DHCP_PACKET;
        case _EA_LOGIN_TYPE:return EA_LOGIN_TYPE;
        case _EA_USER_IP_ADDRESS:return EA_USER_IP_ADDRESS;
        case _EA_INTERFACE_TYPE:return EA_INTERFACE_TYPE;
        case _EA_TUNNEL_SERVER_IP_ADDRESS:return EA_TUNNEL_SERVER_IP_ADDRESS;
        case _EA_TUNNEL_SERVER_IP_MASK:return EA_TUNNEL_SERVER_IP_MASK;
        case _EA_TUNNEL_ID:return EA_TUNNEL_ID;
        case _EA_TUNNEL_SESSION_ID:return EA_TUNNEL_SESSION_ID;
        // Any code outside 0 to 24 throws BAD_PARAM. The same exception surfaces from
        // EventAttributeHelper.read when an unknown code arrives on the stream.
        default:throw new org.omg.CORBA.BAD_PARAM ();
        }
    }
    /**
     * -1 is not a defined code, and the constructor always overwrites it.
     */
    private int _value = -1;
    /**
     * Because the class is final, only code in this package can reach this constructor. The static
     * fields supply the instances that from_int returns.
     */
    protected EventAttribute (int value)
    {
        _value = value;
    }
    /**
     * Java serialization calls this after reading a copy back. Returning from_int's instance
     * replaces the copy, so == comparisons against the constants keep working.
     */
    final Object readResolve () throws java.io.ObjectStreamException
    {
        return from_int (value ());
    }
}

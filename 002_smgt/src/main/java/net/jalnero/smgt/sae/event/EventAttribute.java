/*
 * Defines a closed set of event-attribute codes as an enum-style class, where each code is both an
 * int constant and a single shared instance wrapping that int. from_int turns a wire value into
 * the shared instance and rejects anything else with BAD_PARAM. readResolve sends Java
 * deserialization through from_int too, so each code has one instance and instances can be
 * compared with ==. EventAttributeHelper writes value() as a 32-bit long and reads it back through
 * from_int.
 */
package net.jalnero.smgt.sae.event;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class EventAttribute implements IDLEntity
{
  /**
   * Holds -1 only until the constructor assigns the code; every instance created here gets its
   * value from one of the int constants.
   */
  private        int __value = -1;

  /**
   * The int codes run from 0 to 24 without gaps, and the name list in EventAttributeHelper.type()
   * relies on each code being the position of its name there.
   */
  public static final int _EA_INTERFACE_NAME = 0;
  /**
   * Each instance constant pairs with the int constant just above it; a new code needs both, plus
   * a case in from_int and a name at the same position in the helper's list.
   */
  public static final EventAttribute EA_INTERFACE_NAME = new EventAttribute(_EA_INTERFACE_NAME);
  public static final int _EA_SESSION_ID = 1;
  public static final EventAttribute EA_SESSION_ID = new EventAttribute(_EA_SESSION_ID);

  // Interface group
  public static final int _EA_IF_ALIAS = 2;
  public static final EventAttribute EA_IF_ALIAS = new EventAttribute(_EA_IF_ALIAS);
  public static final int _EA_IF_DESCR = 3;
  public static final EventAttribute EA_IF_DESCR = new EventAttribute(_EA_IF_DESCR);
  public static final int _EA_IF_INDEX = 4;
  public static final EventAttribute EA_IF_INDEX = new EventAttribute(_EA_IF_INDEX);

  // Radius Group
  public static final int _EA_NAS_PORT_ID = 5;
  public static final EventAttribute EA_NAS_PORT_ID = new EventAttribute(_EA_NAS_PORT_ID);
  public static final int _EA_NAS_PORT = 6;
  public static final EventAttribute EA_NAS_PORT = new EventAttribute(_EA_NAS_PORT);
  public static final int _EA_NAS_IP = 7;
  public static final EventAttribute EA_NAS_IP = new EventAttribute(_EA_NAS_IP);
  public static final int _EA_RADIUS_CLASS = 8;
  public static final EventAttribute EA_RADIUS_CLASS = new EventAttribute(_EA_RADIUS_CLASS);
  public static final int _EA_SERVICE_BUNDLE = 9;
  public static final EventAttribute EA_SERVICE_BUNDLE = new EventAttribute(_EA_SERVICE_BUNDLE);
  public static final int _EA_LOGIN_NAME = 10;
  public static final EventAttribute EA_LOGIN_NAME = new EventAttribute(_EA_LOGIN_NAME);

  //IP attribute group
  public static final int _EA_IP_ADDRESS = 11;
  public static final EventAttribute EA_IP_ADDRESS = new EventAttribute(_EA_IP_ADDRESS);
  public static final int _EA_IP_MASK = 12;
  public static final EventAttribute EA_IP_MASK = new EventAttribute(_EA_IP_MASK);

  //link attribute group
  public static final int _EA_MTU = 13;
  public static final EventAttribute EA_MTU = new EventAttribute(_EA_MTU);
  public static final int _EA_BROADCAST_ADDR = 14;
  public static final EventAttribute EA_BROADCAST_ADDR = new EventAttribute(_EA_BROADCAST_ADDR);
  public static final int _EA_INTERFACE_SPEED = 15;
  public static final EventAttribute EA_INTERFACE_SPEED = new EventAttribute(_EA_INTERFACE_SPEED);
  public static final int _EA_MAC_ADDRESS = 16;
  public static final EventAttribute EA_MAC_ADDRESS = new EventAttribute(_EA_MAC_ADDRESS);

   public static final int _EA_DHCP_PACKET =17;
  public static final EventAttribute EA_DHCP_PACKET=new EventAttribute(_EA_DHCP_PACKET);
  public static final int _EA_LOGIN_TYPE=18;
  public static final EventAttribute EA_LOGIN_TYPE=new EventAttribute(_EA_LOGIN_TYPE);
  public static final int _EA_USER_IP_ADDRESS=19;
  public static final EventAttribute EA_USER_IP_ADDRESS=new EventAttribute(_EA_USER_IP_ADDRESS);
  public static final int _EA_INTERFACE_TYPE=20;
  public static final EventAttribute EA_INTERFACE_TYPE=new EventAttribute(_EA_INTERFACE_TYPE);
  public static final int _EA_TUNNEL_SERVER_IP_ADDRESS=21;
  public static final EventAttribute EA_TUNNEL_SERVER_IP_ADDRESS=new EventAttribute(_EA_TUNNEL_SERVER_IP_ADDRESS);
  public static final int _EA_TUNNEL_SERVER_IP_MASK=22;
  public static final EventAttribute EA_TUNNEL_SERVER_IP_MASK=new EventAttribute(_EA_TUNNEL_SERVER_IP_MASK);
  public static final int _EA_TUNNEL_ID=23;
  public static final EventAttribute EA_TUNNEL_ID=new EventAttribute(_EA_TUNNEL_ID);
  public static final int _EA_TUNNEL_SESSION_ID=24;
  public static final EventAttribute EA_TUNNEL_SESSION_ID=new EventAttribute(_EA_TUNNEL_SESSION_ID);

  /**
   * Returns the int code, which is what goes on the wire.
   */
  public final int value ()
  {
    return __value;
  }

  /**
   * Maps an int back to its shared instance; for example 13 yields EA_MTU, and the same object is
   * returned on every call.
   */
  public static final EventAttribute from_int (int value)
  {
    switch (value)
    {
      case _EA_INTERFACE_NAME:
        return EA_INTERFACE_NAME;
      case _EA_SESSION_ID:
        return EA_SESSION_ID;
      case _EA_IF_ALIAS:
        return EA_IF_ALIAS;
      case _EA_IF_DESCR:
        return EA_IF_DESCR;
      case _EA_IF_INDEX:
        return EA_IF_INDEX;
      case _EA_NAS_PORT_ID:
        return EA_NAS_PORT_ID;
      case _EA_NAS_PORT:
        return EA_NAS_PORT;
      case _EA_NAS_IP:
        return EA_NAS_IP;
      case _EA_RADIUS_CLASS:
        return EA_RADIUS_CLASS;
      case _EA_SERVICE_BUNDLE:
        return EA_SERVICE_BUNDLE;
      case _EA_LOGIN_NAME:
        return EA_LOGIN_NAME;
      case _EA_IP_ADDRESS:
        return EA_IP_ADDRESS;
      case _EA_IP_MASK:
        return EA_IP_MASK;
      case _EA_MTU:
        return EA_MTU;
      case _EA_BROADCAST_ADDR:
        return EA_BROADCAST_ADDR;
      case _EA_INTERFACE_SPEED:
        return EA_INTERFACE_SPEED;
      case _EA_MAC_ADDRESS:
        return EA_MAC_ADDRESS;
      case _EA_DHCP_PACKET:
        return EA_DHCP_PACKET;
      case _EA_LOGIN_TYPE:
        return EA_LOGIN_TYPE;
      case _EA_USER_IP_ADDRESS:
        return EA_USER_IP_ADDRESS;
      case _EA_INTERFACE_TYPE:
        return EA_INTERFACE_TYPE;
      case _EA_TUNNEL_SERVER_IP_ADDRESS:
        return EA_TUNNEL_SERVER_IP_ADDRESS;
      case _EA_TUNNEL_SERVER_IP_MASK:
        return EA_TUNNEL_SERVER_IP_MASK;
      case _EA_TUNNEL_ID:
        return EA_TUNNEL_ID;
      case _EA_TUNNEL_SESSION_ID:
        return EA_TUNNEL_SESSION_ID;
      // Any value outside 0 to 24, such as -1 or 25, ends here and raises BAD_PARAM, which is how
      // the helper's read rejects unknown codes from a stream.
      default:
        throw new BAD_PARAM ();
    }
  }

  /**
   * Protected in a final class, so instances come only from the static fields declared here.
   */
  protected EventAttribute (int value)
  {
    __value = value;
  }
  
  /**
   * Deserialization creates a new object; replacing it with the shared instance keeps ==
   * comparisons against the constants working, and a stream holding an unknown code fails here
   * with BAD_PARAM.
   */
  final Object readResolve() throws ObjectStreamException {
    return from_int(value());
  }
  

} // class EventAttribute

/*
 * Enumerates plugin event kinds as shared instances numbered 0 to 13; the number is what goes on
 * the wire. from_int and readResolve map a number back to its single instance, so events can be
 * compared with ==. Each number must equal the position of its name in the TypeCode that
 * PluginEventTypeHelper builds.
 */
package net.jalnero.smgt.sae.sspPlugin;

 /* ------------------------------------------------------
  * PluginEventType
  * ------------------------------------------------------
  * @description : Plugin event type.
  * ------------------------------------------------------
  */

public final class PluginEventType implements org.omg.CORBA.portable.IDLEntity
{
  /**
   * Each int constant is paired with the instance declared below it. The int form serves as a
   * switch label in from_int and as the wire number.
   */
  public static final int _PE_AUTH_USER = 0;

  /**
   *  authorization
   */
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_AUTH_USER = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_AUTH_USER);
  public static final int _PE_AUTH_SERVICE = 1;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_AUTH_SERVICE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_AUTH_SERVICE);
  public static final int _PE_AUTH_SUBSCRIPTION = 2;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_AUTH_SUBSCRIPTION = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_AUTH_SUBSCRIPTION);
  /**
   * The numbers go in blocks: 3 to 5 are the user start, stop and interim events, 6 to 8 the
   * service ones and 9 to 11 the interface ones. Note that within the service block, interim (7)
   * comes before stop (8).
   */
  public static final int _PE_START_USER = 3;

  /**
   *  account request
   */
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_START_USER = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_START_USER);
  public static final int _PE_STOP_USER = 4;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_STOP_USER = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_STOP_USER);
  public static final int _PE_INTERIM_USER = 5;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_INTERIM_USER = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_INTERIM_USER);
  public static final int _PE_START_SERVICE = 6;

  /**
   *  service event
   */
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_START_SERVICE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_START_SERVICE);
  public static final int _PE_INTERIM_SERVICE = 7;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_INTERIM_SERVICE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_INTERIM_SERVICE);
  public static final int _PE_STOP_SERVICE = 8;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_STOP_SERVICE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_STOP_SERVICE);
  public static final int _PE_START_INTERFACE = 9;

  /**
   *  interface event
   */
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_START_INTERFACE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_START_INTERFACE);
  public static final int _PE_INTERIM_INTERFACE = 10;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_INTERIM_INTERFACE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_INTERIM_INTERFACE);
  public static final int _PE_STOP_INTERFACE = 11;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_STOP_INTERFACE = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_STOP_INTERFACE);
  /**
   * Number 12 belongs to DHCP authorization, after all the interface events.
   */
  public static final int _PE_AUTH_DHCP = 12;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_AUTH_DHCP = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_AUTH_DHCP);
  /**
   * The highest number; from_int rejects anything above 13.
   */
  public static final int _PE_no_event = 13;
  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType PE_no_event = new net.jalnero.smgt.sae.sspPlugin.PluginEventType(_PE_no_event);

  /**
   * Holds -1 only until the constructor assigns the real number.
   */
  private        int __value = -1;

  public final int value ()
  {
    return __value;
  }

  public static final net.jalnero.smgt.sae.sspPlugin.PluginEventType from_int (int value)
  {
    // For example, from_int(5) returns PE_INTERIM_USER and from_int(13) returns PE_no_event; 14 or
    // any negative number throws BAD_PARAM.
    switch (value)
    {
      case _PE_AUTH_USER:
        return PE_AUTH_USER;
      case _PE_AUTH_SERVICE:
        return PE_AUTH_SERVICE;
      case _PE_AUTH_SUBSCRIPTION:
        return PE_AUTH_SUBSCRIPTION;
      case _PE_START_USER:
        return PE_START_USER;
      case _PE_STOP_USER:
        return PE_STOP_USER;
      case _PE_INTERIM_USER:
        return PE_INTERIM_USER;
      case _PE_START_SERVICE:
        return PE_START_SERVICE;
      case _PE_INTERIM_SERVICE:
        return PE_INTERIM_SERVICE;
      case _PE_STOP_SERVICE:
        return PE_STOP_SERVICE;
      case _PE_START_INTERFACE:
        return PE_START_INTERFACE;
      case _PE_INTERIM_INTERFACE:
        return PE_INTERIM_INTERFACE;
      case _PE_STOP_INTERFACE:
        return PE_STOP_INTERFACE;
      case _PE_AUTH_DHCP:
        return PE_AUTH_DHCP;
      case _PE_no_event:
        return PE_no_event;
      default:
        throw new org.omg.CORBA.BAD_PARAM ();
    }
  }

  /**
   * Protected, so only this class or a subclass can create instances, and from_int finds only
   * numbers 0 to 13.
   */
  protected PluginEventType (int value)
  {
    __value = value;
  }
  /**
   * Returns the shared constant in place of a freshly deserialized copy, so == comparisons still
   * hold after Java serialization.
   */
  final Object readResolve() throws java.io.ObjectStreamException {
    return from_int(value());
  }
} // class PluginEventType

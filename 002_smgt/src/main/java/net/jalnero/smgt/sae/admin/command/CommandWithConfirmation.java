/*
 * CORBA IDL enum mapping for admin commands that need confirmation: each command is an int code
 * from 0 to 7 paired with one shared constant instance. from_int maps a code back to its constant
 * and rejects any other code with BAD_PARAM. readResolve sends deserialization through from_int,
 * so each code has a single instance in memory.
 */
package net.jalnero.smgt.sae.admin.command;

public final class CommandWithConfirmation implements org.omg.CORBA.portable.IDLEntity
{
  // These are enum values
  public final static int _DELETE_EQUIPMENT_REGISTRATION = 0;
  /**
   * Constants are built once at class load. Comparing with == works because from_int and
   * readResolve only ever return these objects.
   */
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation DELETE_EQUIPMENT_REGISTRATION = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_DELETE_EQUIPMENT_REGISTRATION);
  public final static int _DELETE_LOGIN_REGISTRATION = 1;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation DELETE_LOGIN_REGISTRATION = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_DELETE_LOGIN_REGISTRATION);
  public final static int _LOGOUT_USER_BY_DN = 2;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation LOGOUT_USER_BY_DN = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_LOGOUT_USER_BY_DN);
  public final static int _LOGOUT_USER_BY_IP = 3;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation LOGOUT_USER_BY_IP = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_LOGOUT_USER_BY_IP);
  public final static int _LOGOUT_USER_BY_LOGIN_NAME = 4;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation LOGOUT_USER_BY_LOGIN_NAME = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_LOGOUT_USER_BY_LOGIN_NAME);
  public final static int _LOGOUT_USER_BY_SESSION_ID = 5;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation LOGOUT_USER_BY_SESSION_ID = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_LOGOUT_USER_BY_SESSION_ID);
  public final static int _MODIFY_ROUTER_FAILOVER = 6;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation MODIFY_ROUTER_FAILOVER = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_MODIFY_ROUTER_FAILOVER);
  public final static int _SHUTDOWN_ROUTER = 7;
  public final static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation SHUTDOWN_ROUTER = new net.jalnero.smgt.sae.admin.command.CommandWithConfirmation (_SHUTDOWN_ROUTER);

  /**
   * This is the int that CommandWithConfirmationCodec.write puts on the stream and read later
   * passes to from_int.
   */
  public int value ()
  {
    return _value;
  }

  /**
   * Codes outside 0 to 7, for example 8 or -1, throw org.omg.CORBA.BAD_PARAM instead of returning
   * null.
   */
  public static net.jalnero.smgt.sae.admin.command.CommandWithConfirmation from_int (int value)
  {
    switch (value) {
    case _DELETE_EQUIPMENT_REGISTRATION:
      return DELETE_EQUIPMENT_REGISTRATION;
    case _DELETE_LOGIN_REGISTRATION:
      return DELETE_LOGIN_REGISTRATION;
    case _LOGOUT_USER_BY_DN:
      return LOGOUT_USER_BY_DN;
    case _LOGOUT_USER_BY_IP:
      return LOGOUT_USER_BY_IP;
    case _LOGOUT_USER_BY_LOGIN_NAME:
      return LOGOUT_USER_BY_LOGIN_NAME;
    case _LOGOUT_USER_BY_SESSION_ID:
      return LOGOUT_USER_BY_SESSION_ID;
    case _MODIFY_ROUTER_FAILOVER:
      return MODIFY_ROUTER_FAILOVER;
    case _SHUTDOWN_ROUTER:
      return SHUTDOWN_ROUTER;
    default:
      throw new org.omg.CORBA.BAD_PARAM ();
    }
  }

  // Replaces a deserialized copy with the shared constant of the same value
  final java.lang.Object readResolve () throws java.io.ObjectStreamException
  {
    return from_int (value ());
  }

  // Construction ////////////////////////////////////////////////////////////////

  protected CommandWithConfirmation (int value) {
    // initialize sets _value to -1, and the argument then overwrites it, so every instance ends up
    // holding the code it was given.
    initialize ();
    _value = value;
  }
  private void initialize () {
    _value = -1;
  }
  /**
   * Set only in the constructor and read only through value().
   */
  private int _value;

}

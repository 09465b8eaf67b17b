/*
 * Models the closed set of eight commands that need confirmation as an IDL enum. Each command is a
 * singleton instance carrying an int code from 0 to 7. from_int maps a code back to its singleton
 * and rejects anything else with BAD_PARAM. readResolve runs that same mapping during Java
 * deserialization, so identity comparisons with == keep working across serialization.
 */
package net.jalnero.smgt.sae.admin.AdminPackage;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class CommandWithConfirmation implements IDLEntity
{
    /**
     * The codes are consecutive from 0 and match the order of member names in
     * CommandWithConfirmationHelper.type(). A new command must take the next number and be added
     * in all three places: here, in from_int and in the helper's name list.
     */
    public static final int _CWC_DELETE_EQUIPMENT_REGISTRATION = 0;

    public static final CommandWithConfirmation CWC_DELETE_EQUIPMENT_REGISTRATION = new CommandWithConfirmation(
            _CWC_DELETE_EQUIPMENT_REGISTRATION);

    public static final int _CWC_DELETE_LOGIN_REGISTRATION = 1;

    public static final CommandWithConfirmation CWC_DELETE_LOGIN_REGISTRATION = new CommandWithConfirmation(
            _CWC_DELETE_LOGIN_REGISTRATION);

    public static final int _CWC_LOGOUT_USER_BY_DN = 2;

    public static final CommandWithConfirmation CWC_LOGOUT_USER_BY_DN = new CommandWithConfirmation(
            _CWC_LOGOUT_USER_BY_DN);

    public static final int _CWC_LOGOUT_USER_BY_IP = 3;

    public static final CommandWithConfirmation CWC_LOGOUT_USER_BY_IP = new CommandWithConfirmation(
            _CWC_LOGOUT_USER_BY_IP);

    public static final int _CWC_LOGOUT_USER_BY_LOGIN_NAME = 4;

    public static final CommandWithConfirmation CWC_LOGOUT_USER_BY_LOGIN_NAME = new CommandWithConfirmation(
            _CWC_LOGOUT_USER_BY_LOGIN_NAME);

    public static final int _CWC_LOGOUT_USER_BY_SESSION_ID = 5;

    public static final CommandWithConfirmation CWC_LOGOUT_USER_BY_SESSION_ID = new CommandWithConfirmation(
            _CWC_LOGOUT_USER_BY_SESSION_ID);

    public static final int _CWC_MODIFY_ROUTER_FAILOVER = 6;

    public static final CommandWithConfirmation CWC_MODIFY_ROUTER_FAILOVER = new CommandWithConfirmation(
            _CWC_MODIFY_ROUTER_FAILOVER);

    public static final int _CWC_SHUTDOWN_ROUTER = 7;

    public static final CommandWithConfirmation CWC_SHUTDOWN_ROUTER = new CommandWithConfirmation(
            _CWC_SHUTDOWN_ROUTER);

    public final int value()
    {
        return value;
    }

    /**
     * Returns the shared constant rather than creating an instance. For example, from_int(6)
     * yields CWC_MODIFY_ROUTER_FAILOVER, while from_int(8) or from_int(-1) throws BAD_PARAM.
     */
    public static final CommandWithConfirmation from_int(int value)
    {
        switch (value)
        {
        case _CWC_DELETE_EQUIPMENT_REGISTRATION:
            return CWC_DELETE_EQUIPMENT_REGISTRATION;
        case _CWC_DELETE_LOGIN_REGISTRATION:
            return CWC_DELETE_LOGIN_REGISTRATION;
        case _CWC_LOGOUT_USER_BY_DN:
            return CWC_LOGOUT_USER_BY_DN;
        case _CWC_LOGOUT_USER_BY_IP:
            return CWC_LOGOUT_USER_BY_IP;
        case _CWC_LOGOUT_USER_BY_LOGIN_NAME:
            return CWC_LOGOUT_USER_BY_LOGIN_NAME;
        case _CWC_LOGOUT_USER_BY_SESSION_ID:
            return CWC_LOGOUT_USER_BY_SESSION_ID;
        case _CWC_MODIFY_ROUTER_FAILOVER:
            return CWC_MODIFY_ROUTER_FAILOVER;
        case _CWC_SHUTDOWN_ROUTER:
            return CWC_SHUTDOWN_ROUTER;
        default:
            throw new BAD_PARAM();
        }
    }

    /**
     * Java deserialization creates a fresh object. Swapping it here for the matching constant
     * keeps instances unique; an unknown code in the stream surfaces as BAD_PARAM.
     */
    final Object readResolve() throws ObjectStreamException
    {
        return from_int(value());
    }

    private final void this_()
    {
        value = -1;
    }

    /**
     * this_ first sets value to -1, and the assignment that follows always overwrites it, so -1 is
     * never visible once construction finishes.
     */
    protected CommandWithConfirmation(int value)
    {
        this_();
        this.value = value;
    }

    private int value;
}

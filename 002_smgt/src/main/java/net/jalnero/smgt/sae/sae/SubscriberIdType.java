/*
 * Enumerates the ten key kinds as integer codes 0 to 9, each paired with one shared instance.
 * value() gives an instance's code and from_int maps a code back to its instance. readResolve maps
 * a deserialized copy back to that same instance, so identity comparison stays valid.
 */
package net.jalnero.smgt.sae.sae;

/**
 * Discriminator type of the SubscriberId union: which key identifies a subscriber. Instances are
 * shared, so they can be compared with ==.
 */
public final class SubscriberIdType implements org.omg.CORBA.portable.IDLEntity
{
    /**
     * The codes run 0 to 9 without gaps, and each constant is built from the code declared just
     * before it.
     */
    public static final int _SIT_ADDRESS = 0;
    public static final SubscriberIdType SIT_ADDRESS = new SubscriberIdType (_SIT_ADDRESS);
    public static final int _SIT_DN = 1;
    public static final SubscriberIdType SIT_DN = new SubscriberIdType (_SIT_DN);
    public static final int _SIT_LOGIN_NAME = 2;
    public static final SubscriberIdType SIT_LOGIN_NAME = new SubscriberIdType (_SIT_LOGIN_NAME);
    public static final int _SIT_IF_NAME = 3;
    public static final SubscriberIdType SIT_IF_NAME = new SubscriberIdType (_SIT_IF_NAME);
    public static final int _SIT_IF_INDEX = 4;
    public static final SubscriberIdType SIT_IF_INDEX = new SubscriberIdType (_SIT_IF_INDEX);
    public static final int _SIT_PRIMARY_USER_NAME = 5;
    public static final SubscriberIdType SIT_PRIMARY_USER_NAME = new SubscriberIdType (_SIT_PRIMARY_USER_NAME);
    public static final int _SIT_ADDR_IF_NAME = 6;
    public static final SubscriberIdType SIT_ADDR_IF_NAME = new SubscriberIdType (_SIT_ADDR_IF_NAME);
    public static final int _SIT_TUNNEL_SESSION = 7;
    public static final SubscriberIdType SIT_TUNNEL_SESSION = new SubscriberIdType (_SIT_TUNNEL_SESSION);
    public static final int _SIT_SESSIONID = 8;
    public static final SubscriberIdType SIT_SESSIONID = new SubscriberIdType (_SIT_SESSIONID);
    public static final int _SIT_SESSION_HANDLE = 9;
    public static final SubscriberIdType SIT_SESSION_HANDLE = new SubscriberIdType (_SIT_SESSION_HANDLE);
    public final int value ()
    {
        return _value;
    }
    /**
     * Maps a code to its shared constant and throws BAD_PARAM for any code outside 0 to 9.
     * Example: from_int(4) returns SIT_IF_INDEX, while from_int(10) throws.
     */
    public static final SubscriberIdType from_int (int value)
    {
        switch (value)
        {
        case _SIT_ADDRESS:return SIT_ADDRESS;
        case _SIT_DN:return SIT_DN;
        case _SIT_LOGIN_NAME:return SIT_LOGIN_NAME;
        case _SIT_IF_NAME:return SIT_IF_NAME;
        case _SIT_IF_INDEX:return SIT_IF_INDEX;
        case _SIT_PRIMARY_USER_NAME:return SIT_PRIMARY_USER_NAME;
        case _SIT_ADDR_IF_NAME:return SIT_ADDR_IF_NAME;
        case _SIT_TUNNEL_SESSION:return SIT_TUNNEL_SESSION;
        case _SIT_SESSIONID:return SIT_SESSIONID;
        case _SIT_SESSION_HANDLE:return SIT_SESSION_HANDLE;
        default:throw new org.omg.CORBA.BAD_PARAM ();
        }
    }
    /**
     * The -1 initializer is replaced by the constructor's argument before the instance can be
     * used.
     */
    private int _value = -1;
    protected SubscriberIdType (int value)
    {
        _value = value;
    }
    /**
     * IDLEntity extends Serializable, so instances can be deserialized. This method swaps the
     * fresh copy for the shared constant with the same code, which keeps the == checks in
     * SubscriberId valid; a code outside 0 to 9 makes it throw BAD_PARAM.
     */
    final Object readResolve () throws java.io.ObjectStreamException
    {
        return from_int (value ());
    }
}

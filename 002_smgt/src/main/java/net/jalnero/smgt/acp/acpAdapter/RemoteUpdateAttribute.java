/*
 * Sixteen-value enumeration whose shared instances are numbered 0 through 15 in declaration order,
 * each paired with a public int constant usable in switch statements. from_int turns a number from
 * a stream back into the shared instance. RemoteUpdateAttributeHelper writes value() as a CORBA
 * long and lists the names in the same order for the TypeCode.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateAttribute implements org.omg.CORBA.portable.IDLEntity {
    /**
     * The numbers run consecutively from zero. A new member must take the next number and be added
     * both to from_int and to the helper's name list at the matching position.
     */
    public static final int _RU_LOGIN_NAME = 0;
    public static final RemoteUpdateAttribute RU_LOGIN_NAME = new RemoteUpdateAttribute(_RU_LOGIN_NAME);
    public static final int _RU_PHONE = 1;
    public static final RemoteUpdateAttribute RU_PHONE = new RemoteUpdateAttribute(_RU_PHONE);
    public static final int _RU_INTF_NAME = 2;
    public static final RemoteUpdateAttribute RU_INTF_NAME = new RemoteUpdateAttribute(_RU_INTF_NAME);
    public static final int _RU_INTF_DN = 3;
    public static final RemoteUpdateAttribute RU_INTF_DN = new RemoteUpdateAttribute(_RU_INTF_DN);
    public static final int _RU_NETWORK_DEVICE = 4;
    public static final RemoteUpdateAttribute RU_NETWORK_DEVICE = new RemoteUpdateAttribute(_RU_NETWORK_DEVICE);
    public static final int _RU_INTF_STATE = 5;
    public static final RemoteUpdateAttribute RU_INTF_STATE = new RemoteUpdateAttribute(_RU_INTF_STATE);
    public static final int _RU_UPSTREAM_SYNC_RATE = 6;
    public static final RemoteUpdateAttribute RU_UPSTREAM_SYNC_RATE = new RemoteUpdateAttribute(_RU_UPSTREAM_SYNC_RATE);
    public static final int _RU_DOWNSTREAM_SYNC_RATE = 7;
    public static final RemoteUpdateAttribute RU_DOWNSTREAM_SYNC_RATE = new RemoteUpdateAttribute(_RU_DOWNSTREAM_SYNC_RATE);
    public static final int _RU_TIME_STAMP = 8;
    public static final RemoteUpdateAttribute RU_TIME_STAMP = new RemoteUpdateAttribute(_RU_TIME_STAMP);
    public static final int _RU_PORT_ID = 9;
    public static final RemoteUpdateAttribute RU_PORT_ID = new RemoteUpdateAttribute(_RU_PORT_ID);
    public static final int _RU_NAS_IP = 10;
    public static final RemoteUpdateAttribute RU_NAS_IP = new RemoteUpdateAttribute(_RU_NAS_IP);
    public static final int _RU_USER_IP_ADDRESS = 11;
    public static final RemoteUpdateAttribute RU_USER_IP_ADDRESS = new RemoteUpdateAttribute(_RU_USER_IP_ADDRESS);
    public static final int _RU_NAS_INET_ADDRESS = 12;
    public static final RemoteUpdateAttribute RU_NAS_INET_ADDRESS = new RemoteUpdateAttribute(_RU_NAS_INET_ADDRESS);
    public static final int _RU_USER_INET_ADDRESS = 13;
    public static final RemoteUpdateAttribute RU_USER_INET_ADDRESS = new RemoteUpdateAttribute(_RU_USER_INET_ADDRESS);
    public static final int _RU_ROUTER_TYPE = 14;
    public static final RemoteUpdateAttribute RU_ROUTER_TYPE = new RemoteUpdateAttribute(_RU_ROUTER_TYPE);
    /**
     * RU_last is an ordinary member: from_int(15) returns it, and the helper writes 15 for it like
     * any other value.
     */
    public static final int _RU_last = 15;
    public static final RemoteUpdateAttribute RU_last = new RemoteUpdateAttribute(_RU_last);
    /**
     * Returns the number that RemoteUpdateAttributeHelper.write puts on the wire.
     */
    public int value() { return value; }

    /**
     * Maps each number from 0 to 15 to its shared instance, so callers can compare results with ==
     * against the constants; for example, from_int(10) returns RU_NAS_IP.
     */
    public static final RemoteUpdateAttribute from_int(int i) {
        switch(i) {
            case _RU_LOGIN_NAME:
                return RU_LOGIN_NAME;
            case _RU_PHONE:
                return RU_PHONE;
            case _RU_INTF_NAME:
                return RU_INTF_NAME;
            case _RU_INTF_DN:
                return RU_INTF_DN;
            case _RU_NETWORK_DEVICE:
                return RU_NETWORK_DEVICE;
            case _RU_INTF_STATE:
                return RU_INTF_STATE;
            case _RU_UPSTREAM_SYNC_RATE:
                return RU_UPSTREAM_SYNC_RATE;
            case _RU_DOWNSTREAM_SYNC_RATE:
                return RU_DOWNSTREAM_SYNC_RATE;
            case _RU_TIME_STAMP:
                return RU_TIME_STAMP;
            case _RU_PORT_ID:
                return RU_PORT_ID;
            case _RU_NAS_IP:
                return RU_NAS_IP;
            case _RU_USER_IP_ADDRESS:
                return RU_USER_IP_ADDRESS;
            case _RU_NAS_INET_ADDRESS:
                return RU_NAS_INET_ADDRESS;
            case _RU_USER_INET_ADDRESS:
                return RU_USER_INET_ADDRESS;
            case _RU_ROUTER_TYPE:
                return RU_ROUTER_TYPE;
            case _RU_last:
                return RU_last;
            default:
                // Numbers outside 0 to 15, such as -1 or 16, are rejected rather than given a new
                // instance.
                throw new org.omg.CORBA.BAD_PARAM();
        }
    }

    /**
     * Java deserialization would otherwise produce a second object with the same number; returning
     * the shared instance keeps == comparisons correct.
     */
    final Object readResolve() throws java.io.ObjectStreamException { return from_int(value()); }
    private final void initValue() { value = -1; }
    private int value;
    /**
     * The class is final, so only the constants above create instances; the -1 from initValue is
     * overwritten at once by arg.
     */
    protected RemoteUpdateAttribute(int arg) { initValue(); value = arg; }
}

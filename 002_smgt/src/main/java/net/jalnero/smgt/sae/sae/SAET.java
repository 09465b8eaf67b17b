/*
 * Represents a CORBA enum as a final class with one shared instance for each value 0 through 13,
 * each paired with an int constant usable in switch statements. from_int maps a wire integer back
 * to its shared instance and rejects anything else. The serialization hooks route through
 * from_int, so a deserialized value is the same object as the matching constant.
 */
package net.jalnero.smgt.sae.sae;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class SAET
    implements IDLEntity
{
    public static final int _SAET_PUBLIC_IP_AUTHENTICATION = 0;
    public static final SAET SAET_PUBLIC_IP_AUTHENTICATION = new SAET(_SAET_PUBLIC_IP_AUTHENTICATION);
    public static final int _SAET_MUTEX_GROUPS = 1;
    public static final SAET SAET_MUTEX_GROUPS = new SAET(_SAET_MUTEX_GROUPS);
    public static final int _SAET_SERVICE_AUTHORIZATION = 2;
    public static final SAET SAET_SERVICE_AUTHORIZATION = new SAET(_SAET_SERVICE_AUTHORIZATION);
    public static final int _SAET_ANONYMOUS_USER = 3;
    public static final SAET SAET_ANONYMOUS_USER = new SAET(_SAET_ANONYMOUS_USER);
    public static final int _SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN = 4;
    public static final SAET SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN = new SAET(_SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN);
    public static final int _SAET_INHERITED_SUBSCRIPTION = 5;
    public static final SAET SAET_INHERITED_SUBSCRIPTION = new SAET(_SAET_INHERITED_SUBSCRIPTION);
    public static final int _SAET_SERVICE_UNAVAILABLE = 6;
    public static final SAET SAET_SERVICE_UNAVAILABLE = new SAET(_SAET_SERVICE_UNAVAILABLE);
    public static final int _SAET_SUBSCRIPTION_AUTHORIZATION = 7;
    public static final SAET SAET_SUBSCRIPTION_AUTHORIZATION = new SAET(_SAET_SUBSCRIPTION_AUTHORIZATION);
    public static final int _SAET_ACTIVATE_ONLY = 8;
    public static final SAET SAET_ACTIVATE_ONLY = new SAET(_SAET_ACTIVATE_ONLY);
    public static final int _SAET_INVISIBLE = 9;
    public static final SAET SAET_INVISIBLE = new SAET(_SAET_INVISIBLE);
    public static final int _SAET_FILTERED_OUT = 10;
    public static final SAET SAET_FILTERED_OUT = new SAET(_SAET_FILTERED_OUT);
    public static final int _SAET_NO_SESSION_MODIFICATION = 11;
    public static final SAET SAET_NO_SESSION_MODIFICATION = new SAET(_SAET_NO_SESSION_MODIFICATION);
    public static final int _SAET_TRANSIENT_EXCEPTION = 12;
    public static final SAET SAET_TRANSIENT_EXCEPTION = new SAET(_SAET_TRANSIENT_EXCEPTION);
    public static final int _SAET_PERSISTENT_ACTIVATION = 13;
    public static final SAET SAET_PERSISTENT_ACTIVATION = new SAET(_SAET_PERSISTENT_ACTIVATION);

    /**
     * The ordinal sent on the wire, in the range 0 to 13 for the declared constants.
     */
    public final int value()
    {
	return value;
    }

    /**
     * Returns the existing constant rather than a new object, so callers can compare with ==; for
     * example from_int(4) yields SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN.
     */
    public static final SAET from_int(int value)
    {
	switch (value) {
	case _SAET_PUBLIC_IP_AUTHENTICATION:
	    return SAET_PUBLIC_IP_AUTHENTICATION;
	case _SAET_MUTEX_GROUPS:
	    return SAET_MUTEX_GROUPS;
	case _SAET_SERVICE_AUTHORIZATION:
	    return SAET_SERVICE_AUTHORIZATION;
	case _SAET_ANONYMOUS_USER:
	    return SAET_ANONYMOUS_USER;
	case _SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN:
	    return SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN;
	case _SAET_INHERITED_SUBSCRIPTION:
	    return SAET_INHERITED_SUBSCRIPTION;
	case _SAET_SERVICE_UNAVAILABLE:
	    return SAET_SERVICE_UNAVAILABLE;
	case _SAET_SUBSCRIPTION_AUTHORIZATION:
	    return SAET_SUBSCRIPTION_AUTHORIZATION;
	case _SAET_ACTIVATE_ONLY:
	    return SAET_ACTIVATE_ONLY;
	case _SAET_INVISIBLE:
	    return SAET_INVISIBLE;
	case _SAET_FILTERED_OUT:
	    return SAET_FILTERED_OUT;
	case _SAET_NO_SESSION_MODIFICATION:
	    return SAET_NO_SESSION_MODIFICATION;
	case _SAET_TRANSIENT_EXCEPTION:
	    return SAET_TRANSIENT_EXCEPTION;
	case _SAET_PERSISTENT_ACTIVATION:
	    return SAET_PERSISTENT_ACTIVATION;
	default:
	    // Any value outside 0 to 13, such as 14 or -1, is rejected with BAD_PARAM.
	    throw new BAD_PARAM();
	}
    }

    /**
     * Serializes the shared constant for this value, so an instance holding an out-of-range value
     * fails with BAD_PARAM instead of being written.
     */
    final Object writeReplace() throws ObjectStreamException
    {
	return from_int(value());
    }

    /**
     * Replaces the freshly deserialized copy with the shared constant, keeping one object per
     * value in the JVM.
     */
    private Object readResolve() throws ObjectStreamException
    {
	return from_int(value());
    }

    private final void this_()
    {
    }

    /**
     * The constructor is not public and the class is final, so code outside the package gets
     * instances only through the fourteen constants or from_int.
     */
    protected SAET(int value)
    {
	this_();
	this.value = value;
    }

    /**
     * The initializer runs before the constructor body, so the -1 is at once overwritten by the
     * constructor argument.
     */
    private int value = (-1);
}

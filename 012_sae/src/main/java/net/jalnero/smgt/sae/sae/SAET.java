package net.jalnero.smgt.sae.sae;

/**
 * Type-safe enumeration of the authorization error types. Each code has one shared instance, so ==
 * compares correctly only for instances obtained from the constants or from from_int.
 */
public final class SAET implements org.omg.CORBA.portable.IDLEntity
{

  // ********************** Enumeration for the SAE Authorization Error Types **********************

/**
	 * Users	can	only	connect	to	the	services	 *	to	which	they	belong	to.
	 */
	public static final int _SAET_PUBLIC_IP_AUTHENTICATION = 0;
  /**
   * The int codes run from 0 to 13 with no gaps, and the code is what goes on the wire. Their
   * order must match the member names listed in SAETHelper.type().
   */
  public static final net.jalnero.smgt.sae.sae.SAET SAET_PUBLIC_IP_AUTHENTICATION = new net.jalnero.smgt.sae.sae.SAET(_SAET_PUBLIC_IP_AUTHENTICATION);

/** 
	 * Mutually	exclusive	session	groups.
	 */
	public static final int _SAET_MUTEX_GROUPS = 1;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_MUTEX_GROUPS = new net.jalnero.smgt.sae.sae.SAET(_SAET_MUTEX_GROUPS);

/**
	 * Only	a	user	in	a	group	can	access	the	service;	either	the	user's	group	is	not	specified	in	the	_SERVICE_ACL	 *	KenanFx	parameter,	 *	or	the	group	does	not	exist	in	the	Dynamic	Service	Provisioning	System.
	 */
	public static final int _SAET_SERVICE_AUTHORIZATION = 2;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_SERVICE_AUTHORIZATION = new net.jalnero.smgt.sae.sae.SAET(_SAET_SERVICE_AUTHORIZATION);

/**
	 * Anonymous	users	can	not	access	the	SAE	service.
	 */
	public static final int _SAET_ANONYMOUS_USER = 3;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_ANONYMOUS_USER = new net.jalnero.smgt.sae.sae.SAET(_SAET_ANONYMOUS_USER);

/**
	 * Authenticate	precludes	activate_on_login	setting.
	 */
	public static final int _SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN = 4;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN = new net.jalnero.smgt.sae.sae.SAET(_SAET_AUTH_PRECLUDES_ACTIVATE_ON_LOGIN);

/**
	 * User	removed	from	service	group.
	 */
	public static final int _SAET_INHERITED_SUBSCRIPTION = 5;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_INHERITED_SUBSCRIPTION = new net.jalnero.smgt.sae.sae.SAET(_SAET_INHERITED_SUBSCRIPTION);

/**
	 * The	service	is	not	available.
	 */
	public static final int _SAET_SERVICE_UNAVAILABLE = 6;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_SERVICE_UNAVAILABLE = new net.jalnero.smgt.sae.sae.SAET(_SAET_SERVICE_UNAVAILABLE);

/**
	 * A	subscriber	remove	request	indicated	a	subscriber	that	was	not	subscribed.
	 */
	public static final int _SAET_SUBSCRIPTION_AUTHORIZATION = 7;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_SUBSCRIPTION_AUTHORIZATION = new net.jalnero.smgt.sae.sae.SAET(_SAET_SUBSCRIPTION_AUTHORIZATION);

/**
	 * An	automatic	activation	request	was	honored,	but	only	after	overriding	 *	a	static	deactivation	request.
	 */
	public static final int _SAET_ACTIVATE_ONLY = 8;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_ACTIVATE_ONLY = new net.jalnero.smgt.sae.sae.SAET(_SAET_ACTIVATE_ONLY);

/**
	 * The	service	is	not	returned	as	activatable	for	this	subscriber.
	 */
	public static final int _SAET_INVISIBLE = 9;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_INVISIBLE = new net.jalnero.smgt.sae.sae.SAET(_SAET_INVISIBLE);

/**
	 * The	service	is	not	returned	as	an	activatable	service,	because	of	processing	options.
	 */
	public static final int _SAET_FILTERED_OUT = 10;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_FILTERED_OUT = new net.jalnero.smgt.sae.sae.SAET(_SAET_FILTERED_OUT);

/**
	 * The	session	does	not	remember	this	session	modification.
	 */
	public static final int _SAET_NO_SESSION_MODIFICATION = 11;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_NO_SESSION_MODIFICATION = new net.jalnero.smgt.sae.sae.SAET(_SAET_NO_SESSION_MODIFICATION);

/**
	 * Error	is	transient. The	operation	should	be	retried	later.
	 */
	public static final int _SAET_TRANSIENT_EXCEPTION = 12;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_TRANSIENT_EXCEPTION = new net.jalnero.smgt.sae.sae.SAET(_SAET_TRANSIENT_EXCEPTION);

/**
	*	An	entry	in	the	persistent	activation	table	already	exists	or	 *	the	pending	status	could	not	be	set,	and	either	way	there	is	no	 *	session	to	receive	the	activation	or	deactivations.
	*/ 
	public static final int _SAET_PERSISTENT_ACTIVATION = 13;
  public static final net.jalnero.smgt.sae.sae.SAET SAET_PERSISTENT_ACTIVATION = new net.jalnero.smgt.sae.sae.SAET(_SAET_PERSISTENT_ACTIVATION);

  /**
   * Returns the int code that SAETHelper.write sends as a CORBA long.
   */
  public final int value ()
  {
    return __value;
  }

  /**
   * Maps a wire code back to its shared instance. Any code outside 0 to 13, such as 14 or -1,
   * raises BAD_PARAM instead of returning null.
   */
  public static final net.jalnero.smgt.sae.sae.SAET from_int (int value)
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
        throw new org.omg.CORBA.BAD_PARAM ();
    }
  }

  // Deserialization maps back onto the shared constant instances.
  final Object readResolve () throws java.io.ObjectStreamException
  {
    // A stream carrying an unknown code therefore fails here with BAD_PARAM.
    return from_int (value ());
  }

  /**
   * -1 is not a valid code, and the constructor always overwrites it.
   */
  private int __value = -1;
  /**
   * Because the class is final, only this package can call this constructor. A new instance with
   * an existing code is not == to the matching constant.
   */
  protected SAET (int value)
  {
    __value = value;
  }
}

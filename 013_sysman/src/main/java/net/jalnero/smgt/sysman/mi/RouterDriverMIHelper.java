package net.jalnero.smgt.sysman.mi;

/**
*	Generated from IDL interface "RouterDriverMI".
*	<p>
*	   <b>interface</b>:	RouterDriverMI
*	   <br>
*	   <b>in module</b>:		net.jalnero.smgt.sysman.mi
*	<p>
* <pre>
* interface RouterDriverMI : ManagementInterface {
* 	readonly attribute unsigned long    upTime;
* 	attribute unsigned long             shutdown;
*     readonly attribute unsigned long    numberAddNotificationRecv;
* 	readonly attribute unsigned long    numberChgNotificationRecv;
* 	readonly attribute unsigned long    numberDelNotificationRecv;
* 	readonly attribute unsigned long    numberManagedInterfaces;
* 	readonly attribute unsigned long    numberUserSessionsEstablished;
* 	readonly attribute unsigned long    numberUserSessionsRemoved;
* 	readonly attribute unsigned long    numberMsgSent;
* 	readonly attribute unsigned long    numberMsgErrors;
* 	readonly attribute unsigned long    numberMsgTimeouts;
* 	readonly attribute unsigned long    addNotificationHandleTime;
* 	readonly attribute unsigned long    chgNotificationHandleTime;
* 	readonly attribute unsigned long    delNotificationHandleTime;
* 	readonly attribute unsigned long    jobQueueTime;
* 	readonly attribute unsigned long    jobQueueAge;
* 	readonly attribute unsigned long    numberJobsAdded;
* 	readonly attribute unsigned long    numberJobsRemoved;
*     readonly attribute unsigned long    msgHandleTime;
* 	attribute unsigned long             useFailOverIpPort;
* 	attribute string                    failOverIP;
* 	attribute unsigned long             failOverPort;
* 	readonly attribute unsigned long    driverType;
* 	readonly attribute string           clientId;
* };
* </pre>
*/
public final class RouterDriverMIHelper
{
	public static final void insert ( org.omg.CORBA.Any any, RouterDriverMI s )
	{
		any.insert_Object ( s );
	}

	/**
	 * Goes through narrow. A nil reference in the Any yields null, and a reference of another type
	 * throws BAD_PARAM.
	 */
	public static final net.jalnero.smgt.sysman.mi.RouterDriverMI extract( org.omg.CORBA.Any any )
	{
		return narrow ( any.extract_Object () );
	}

	/**
	 * The no-argument ORB.init() returns the singleton ORB, usable only for building TypeCodes,
	 * and a fresh one is made per call. The plain name is passed here, while id() carries the
	 * scoped repository ID.
	 */
	public static final org.omg.CORBA.TypeCode type()
	{
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ( );
		return orb.create_interface_tc ( id(), "RouterDriverMI" );
	}

  /**
  *   Returns the Repository ID
  */
	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/RouterDriverMI:1.0";
	}

	public static final net.jalnero.smgt.sysman.mi.RouterDriverMI read(org.omg.CORBA.portable.InputStream in)
	{
		// A nil reference read from the stream passes through narrow as null.
		return narrow ( in.read_Object() );
	}

	public static final void write(org.omg.CORBA.portable.OutputStream _out, RouterDriverMI s )
	{
		_out.write_Object ( s );
	}

  /**
  *   Safely narrow the supplied object to the desired type
  */
	public static final net.jalnero.smgt.sysman.mi.RouterDriverMI narrow(java.lang.Object obj )
	{
		net.jalnero.smgt.sysman.mi.RouterDriverMI _ret = null;

		// instanceof is false for null. So a null argument here ends in BAD_PARAM, not the null
		// that the CORBA.Object overload returns.
		if ( obj instanceof net.jalnero.smgt.sysman.mi.RouterDriverMI )
			_ret = (RouterDriverMI) obj;
		else if (obj instanceof org.omg.CORBA.Object)
			_ret = narrow ( (org.omg.CORBA.Object) obj );
		else
			throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");

		return _ret;
	}

  /**
  *   Narrows the specified CORBA Object to a RouterDriverMI object
  */
	public static final net.jalnero.smgt.sysman.mi.RouterDriverMI narrow(org.omg.CORBA.Object obj)
	{
		RouterDriverMI	_ret = null;

		if ( null == obj )
			return null;

		try
		{
			// A local implementation or an existing stub casts directly, with no remote call.
			_ret = ( net.jalnero.smgt.sysman.mi.RouterDriverMI ) obj;
		}
		catch( ClassCastException e)
		{
			// This may make a remote round trip. A reference that does not support the repository
			// ID ends in BAD_PARAM.
			if (obj._is_a(id()))
			{
				_RouterDriverMIStub stub = new _RouterDriverMIStub();
				// The stub reuses obj's delegate, so both point at the same remote object. obj
				// must be an ObjectImpl, or this cast throws ClassCastException.
				stub._set_delegate ( ( ( org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
				_ret = stub;
			}
			else
				throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
		}

		return _ret;
	}

  /**
  *   Unsafely narrow the supplied CORBA Object to the desired type
  */
	public static final net.jalnero.smgt.sysman.mi.RouterDriverMI unchecked_narrow(org.omg.CORBA.Object obj )
	{
		RouterDriverMI _ret = null;

		if ( null == obj )
			return null;

		try
		{
			// No _is_a check is made here. A wrongly typed reference still becomes a stub, and the
			// mismatch shows only at the first invocation.
			_ret = (net.jalnero.smgt.sysman.mi.RouterDriverMI) obj;
		}
		catch (ClassCastException c)
		{
			_RouterDriverMIStub stub = new _RouterDriverMIStub();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
			_ret = stub;
		}

		return _ret;
	}

}

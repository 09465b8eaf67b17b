package net.jalnero.smgt.sysman.mi;

/**
*	Generated from IDL interface "RouterCommonMI".
*	<p>
*	   <b>interface</b>:	RouterCommonMI
*	   <br>
*	   <b>in module</b>:		net.jalnero.smgt.sysman.mi
*	<p>
* <pre>
* interface RouterCommonMI : ManagementInterface {
* 	readonly attribute unsigned long    serverPort;
* 	readonly attribute string           serverAddress;
*     readonly attribute unsigned long       numberCurrentConnections;
* 	readonly attribute unsigned long       numberOpenRequests;
* 	readonly attribute unsigned long       numberCloseRequests;
* 	readonly attribute unsigned long       driverType;
* 	readonly attribute unsigned long       numberConnectionsAccepted;
* 	readonly attribute unsigned long       timeSinceLastRedirect;
* };
* </pre>
*/
public final class RouterCommonMIHelper
{
	public static final void insert ( org.omg.CORBA.Any any, RouterCommonMI s )
	{
		any.insert_Object ( s );
	}

	public static final net.jalnero.smgt.sysman.mi.RouterCommonMI extract( org.omg.CORBA.Any any )
	{
		return narrow ( any.extract_Object () );
	}

	/**
	 * ORB.init() with no arguments yields the singleton ORB, which is enough for building
	 * TypeCodes. A new TypeCode is built on every call.
	 */
	public static final org.omg.CORBA.TypeCode type()
	{
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ( );
		return orb.create_interface_tc ( id(), "RouterCommonMI" );
	}

  /**
  *   Returns the Repository ID
  */
	public static final String id()
	{
		return "IDL:net/jalnero/smgt/sysman/mi/RouterCommonMI:1.0";
	}

	/**
	 * A nil reference on the stream comes back as null, because narrow passes null through.
	 */
	public static final net.jalnero.smgt.sysman.mi.RouterCommonMI read(org.omg.CORBA.portable.InputStream in)
	{
		return narrow ( in.read_Object() );
	}

	public static final void write(org.omg.CORBA.portable.OutputStream _out, RouterCommonMI s )
	{
		_out.write_Object ( s );
	}

  /**
  *   Safely narrow the supplied object to the desired type
  */
	public static final net.jalnero.smgt.sysman.mi.RouterCommonMI narrow(java.lang.Object obj )
	{
		net.jalnero.smgt.sysman.mi.RouterCommonMI _ret = null;

		// A null argument is an instance of neither type. So this overload throws BAD_PARAM for
		// null, while the CORBA.Object overload returns null.
		if ( obj instanceof net.jalnero.smgt.sysman.mi.RouterCommonMI )
			_ret = (RouterCommonMI) obj;
		else if (obj instanceof org.omg.CORBA.Object)
			_ret = narrow ( (org.omg.CORBA.Object) obj );
		else
			throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");

		return _ret;
	}

  /**
  *   Narrows the specified CORBA Object to a RouterCommonMI object
  */
	public static final net.jalnero.smgt.sysman.mi.RouterCommonMI narrow(org.omg.CORBA.Object obj)
	{
		RouterCommonMI	_ret = null;

		if ( null == obj )
			return null;

		try
		{
			// Succeeds without any remote call when obj is already a stub or local implementation
			// of this interface.
			_ret = ( net.jalnero.smgt.sysman.mi.RouterCommonMI ) obj;
		}
		catch( ClassCastException e)
		{
			// _is_a may ask the remote object, so this check can cost a round trip and raise a
			// system exception of its own.
			if (obj._is_a(id()))
			{
				_RouterCommonMIStub stub = new _RouterCommonMIStub();
				// The new stub shares obj's delegate, so both reach the same remote object. obj
				// must be an ObjectImpl or this cast throws ClassCastException.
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
	public static final net.jalnero.smgt.sysman.mi.RouterCommonMI unchecked_narrow(org.omg.CORBA.Object obj )
	{
		RouterCommonMI _ret = null;

		if ( null == obj )
			return null;

		try
		{
			_ret = (net.jalnero.smgt.sysman.mi.RouterCommonMI) obj;
		}
		catch (ClassCastException c)
		{
			// Unlike narrow, no _is_a check is made. A reference of another type still becomes a
			// stub and fails only when an operation is invoked.
			_RouterCommonMIStub stub = new _RouterCommonMIStub();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate());
			_ret = stub;
		}

		return _ret;
	}

}

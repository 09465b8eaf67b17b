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
public class RouterCommonMIPOATie
	extends RouterCommonMIPOA
{

	// Private fields
	private RouterCommonMIOperations	_delegate;

	/**
	 * When null, _default_POA defers to the inherited default.
	 */
	private org.omg.PortableServer.POA _poa;

  /**
  *  Returns a reference to this CORBA Object.
  */

	public net.jalnero.smgt.sysman.mi.RouterCommonMI _this( )
	{
		return net.jalnero.smgt.sysman.mi.RouterCommonMIHelper.narrow ( _this_object() );
	}

	public net.jalnero.smgt.sysman.mi.RouterCommonMI _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sysman.mi.RouterCommonMIHelper.narrow ( _this_object(orb) );
	}

	/**
	*   Returns reference to delegate
	*/
	public RouterCommonMIOperations _delegate()
	{
		return _delegate;
	}

	/**
	*		Set delegate to specified reference
	*/
	public void _delegate(RouterCommonMIOperations delegate)
	{
		// No null check is made. A null delegate makes each forwarded call below throw
		// NullPointerException.
		_delegate = delegate;
	}

	public org.omg.PortableServer.POA _default_POA()
	{
		// A POA passed to the constructor takes precedence, so implicit activation through _this()
		// uses it instead of the default.
		if ( null != _poa )
		{
			return _poa;
		}
		else
		{
			return super._default_POA();
		}
	}
	//	Methods

	public String serverAddress( )
	{
		// Calls forward unchanged, and the delegate alone decides each value.
		return _delegate.serverAddress( );
	}

	public int numberCurrentConnections( )
	{
		return _delegate.numberCurrentConnections( );
	}

	public int numberOpenRequests( )
	{
		return _delegate.numberOpenRequests ( );
	}

	public int numberCloseRequests( )
	{
		return _delegate.numberCloseRequests ( );
	}

	public int serverPort( )
	{
		return _delegate.serverPort ( );
	}

	public String getClassName( )
	{
		return _delegate.getClassName ( );
	}

	public int driverType( )
	{
		return _delegate.driverType ( );
	}

	public int numberConnectionsAccepted( )
	{
		return _delegate.numberConnectionsAccepted ( );
	}

	public int timeSinceLastRedirect( )
	{
		return _delegate.timeSinceLastRedirect ( );
	}

	/**
	 * The RouterCommonMIPOA constructor runs first and sets the repository IDs.
	 */
	public RouterCommonMIPOATie(RouterCommonMIOperations delegate)
	{
		_delegate = delegate;
	}

	public RouterCommonMIPOATie(RouterCommonMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

}

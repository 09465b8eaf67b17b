package net.jalnero.smgt.sysman.mi;

/**
*	Generated from IDL interface "RedirectorMI".
*	<p>
*	   <b>interface</b>:	RedirectorMI
*	   <br>
*	   <b>in module</b>:		net.jalnero.smgt.sysman.mi
*	<p>
* <pre>
* interface RedirectorMI : ManagementInterface {
* 	readonly attribute unsigned long numUserBuckets;
* 	readonly attribute unsigned long upTime;
*     readonly attribute unsigned long userBucketLimitReached;
* 	readonly attribute unsigned long acceptedRequests;
* 	readonly attribute unsigned long globalBucketLimitReached;
* 	readonly attribute unsigned long rejectedRequests;
* 	readonly attribute unsigned long globalBucketDecrement;
* 	readonly attribute unsigned long userBucketMax;
* 	readonly attribute unsigned long userBucketDecrement;
* 	readonly attribute unsigned long globalBucketMax;
* };
* </pre>
*/
public class RedirectorMIPOATie
	extends RedirectorMIPOA
{

	// Private fields
	private RedirectorMIOperations	_delegate;

	/**
	 * Optional. When null, _default_POA falls back to the servant's inherited default.
	 */
	private org.omg.PortableServer.POA _poa;

  /**
  *  Returns a reference to this CORBA Object.
  */

	public net.jalnero.smgt.sysman.mi.RedirectorMI _this( )
	{
		return net.jalnero.smgt.sysman.mi.RedirectorMIHelper.narrow ( _this_object() );
	}

	public net.jalnero.smgt.sysman.mi.RedirectorMI _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sysman.mi.RedirectorMIHelper.narrow ( _this_object(orb) );
	}

	/**
	*   Returns reference to delegate
	*/
	public RedirectorMIOperations _delegate()
	{
		return _delegate;
	}

	/**
	*		Set delegate to specified reference
	*/
	public void _delegate(RedirectorMIOperations delegate)
	{
		// The new delegate serves the next call onward. A null delegate makes every attribute read
		// below throw NullPointerException.
		_delegate = delegate;
	}

	public org.omg.PortableServer.POA _default_POA()
	{
		if ( null != _poa)
		{
			return _poa;
		}
		else
		{
			return super._default_POA();
		}
	}
	//	Methods

	public int numUserBuckets( )
	{
		// Each read forwards to the delegate unchanged. A negative int it returns goes out as a
		// large unsigned value.
		return _delegate.numUserBuckets( );
	}

	public int upTime( )
	{
		return _delegate.upTime( );
	}

	public int userBucketLimitReached( )
	{
		return _delegate.userBucketLimitReached ( );
	}

	public int acceptedRequests( )
	{
		return _delegate.acceptedRequests ( );
	}

	public int globalBucketLimitReached( )
	{
		return _delegate.globalBucketLimitReached ( );
	}

	public int rejectedRequests( )
	{
		return _delegate.rejectedRequests ( );
	}

	public int globalBucketDecrement( )
	{
		return _delegate.globalBucketDecrement ( );
	}

	public int userBucketMax( )
	{
		return _delegate.userBucketMax ( );
	}

	public int userBucketDecrement( )
	{
		return _delegate.userBucketDecrement ( );
	}

	public int globalBucketMax( )
	{
		return _delegate.globalBucketMax ( );
	}

	public String getClassName( )
	{
		return _delegate.getClassName ( );
	}

	/**
	 * The RedirectorMIPOA constructor runs first and sets the repository IDs, so only the delegate
	 * needs storing here.
	 */
	public RedirectorMIPOATie(RedirectorMIOperations delegate)
	{
		_delegate = delegate;
	}

	public RedirectorMIPOATie(RedirectorMIOperations delegate, org.omg.PortableServer.POA poa)
	{
		_delegate = delegate;
		_poa = poa;
	}

}

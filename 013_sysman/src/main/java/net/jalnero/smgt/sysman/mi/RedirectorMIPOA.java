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
public abstract class RedirectorMIPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, RedirectorMIOperations
	{

	/**
	 * Maps each operation name received on the wire to a case number in _invoke. Attribute reads
	 * arrive as "_get_" plus the attribute name. A key and its case label must change together.
	 * The numbering order carries no meaning of its own.
	 */
	private final static java.util.Hashtable m_opsHash = new java.util.Hashtable();
	static 
	{
		m_opsHash.put ( "_get_numUserBuckets", new java.lang.Integer(0));
		m_opsHash.put ( "_get_upTime", new java.lang.Integer(1));
		m_opsHash.put ( "_get_userBucketLimitReached", new java.lang.Integer(2));
		m_opsHash.put ( "_get_acceptedRequests", new java.lang.Integer(3));
		m_opsHash.put ( "_get_globalBucketLimitReached", new java.lang.Integer(4));
		m_opsHash.put ( "_get_rejectedRequests", new java.lang.Integer(5));
		// getClassName is an operation, not an attribute, so its wire name has no "_get_" prefix.
		m_opsHash.put ( "getClassName", new java.lang.Integer(6));
		m_opsHash.put ( "_get_globalBucketDecrement", new java.lang.Integer(7));
		m_opsHash.put ( "_get_userBucketMax", new java.lang.Integer(8));
		m_opsHash.put ( "_get_globalBucketMax", new java.lang.Integer(9));
		m_opsHash.put ( "_get_userBucketDecrement", new java.lang.Integer(10));
	}

	/**
	 * The constructor fills this through this_(), so it is never null on a constructed servant.
	 */
	private String[] ids = null;

	// Methods
  /**
  *    Returns a reference to this CORBA Object.
  */

	public net.jalnero.smgt.sysman.mi.RedirectorMI _this( )
	{
		return net.jalnero.smgt.sysman.mi.RedirectorMIHelper.narrow ( _this_object() );
	}

	public net.jalnero.smgt.sysman.mi.RedirectorMI _this(org.omg.CORBA.ORB orb)
	{
		return net.jalnero.smgt.sysman.mi.RedirectorMIHelper.narrow ( _this_object(orb) );
	}

	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out;
		_out= null;

		// Any name not in the table fails here with BAD_OPERATION before the switch is reached.
		// This includes an attribute name sent without its prefix.
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		if ( null == opsIndex )
		{
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		}

		// Every index stored in m_opsHash has a case, so _out is never null on return. No
		// operation takes arguments, so _input is never read.
		switch ( opsIndex.intValue() )
		{
			case 0: // _get_numUserBuckets
			{
				_out= handler.createReply();
				// IDL unsigned long maps to Java int, and write_ulong sends the 32 bits unchanged.
				// An int of -1 therefore arrives as 4294967295.
				_out.write_ulong ( numUserBuckets( ));
				break;
			}

			case 1: // _get_upTime
			{
				_out= handler.createReply();
				_out.write_ulong ( upTime( ));
				break;
			}

			case 2: // _get_userBucketLimitReached
			{
				_out= handler.createReply();
				_out.write_ulong ( userBucketLimitReached( ));
				break;
			}

			case 3: // _get_acceptedRequests
			{
				_out= handler.createReply();
				_out.write_ulong ( acceptedRequests( ));
				break;
			}

			case 4: // _get_globalBucketLimitReached
			{
				_out= handler.createReply();
				_out.write_ulong ( globalBucketLimitReached( ));
				break;
			}

			case 5: // _get_rejectedRequests
			{
				_out= handler.createReply();
				_out.write_ulong ( rejectedRequests( ));
				break;
			}

			case 6: // getClassName
			{
				_out= handler.createReply();
				_out.write_string ( getClassName( ));
				break;
			}

			case 7: // _get_globalBucketDecrement
			{
				_out= handler.createReply();
				_out.write_ulong ( globalBucketDecrement( ));
				break;
			}

			case 8: // _get_userBucketMax
			{
				_out= handler.createReply();
				_out.write_ulong ( userBucketMax( ));
				break;
			}

			case 9: // _get_globalBucketMax
			{
				_out= handler.createReply();
				_out.write_ulong ( globalBucketMax( ));
				break;
			}

			case 10: // _get_userBucketDecrement
			{
				_out= handler.createReply();
				_out.write_ulong ( userBucketDecrement( ));
				break;
			}

		}

		return _out;
	}

	public String[] _all_interfaces(
		org.omg.PortableServer.POA poa,
		byte[] obj_id)
	{
		// Returns the shared array itself, not a copy. The most derived repository ID comes first,
		// then the inherited one.
		return ids;
	}

	private final void this_()
	{
		ids = 
					new String[] 	{ 
										"IDL:net/jalnero/smgt/sysman/mi/RedirectorMI:1.0",
										"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
									};
	}

	public RedirectorMIPOA()
	{
		this_();
	}

}

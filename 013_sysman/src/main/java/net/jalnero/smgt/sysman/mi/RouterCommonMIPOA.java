/*
 * Server-side skeleton that turns incoming CORBA requests for RouterCommonMI into calls on the
 * abstract getters a subclass or tie supplies. A request's operation name is looked up in the
 * static table to get a case index, and _invoke calls the matching getter and writes its result
 * into a reply stream. _all_interfaces reports the repository ids that the constructor stores.
 */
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
public abstract class RouterCommonMIPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, RouterCommonMIOperations
	{

	/**
	 * Maps each wire operation name to its case in _invoke; attribute reads arrive as "_get_" plus
	 * the attribute name, so "_get_serverPort" yields 4. The indices follow no IDL order, so each
	 * number here must stay equal to its case label.
	 */
	private final static java.util.Hashtable m_opsHash = new java.util.Hashtable();
	static 
	{
		m_opsHash.put ( "_get_serverAddress", new java.lang.Integer(0));
		m_opsHash.put ( "_get_numberCurrentConnections", new java.lang.Integer(1));
		m_opsHash.put ( "_get_numberOpenRequests", new java.lang.Integer(2));
		m_opsHash.put ( "_get_numberCloseRequests", new java.lang.Integer(3));
		m_opsHash.put ( "_get_serverPort", new java.lang.Integer(4));
		m_opsHash.put ( "getClassName", new java.lang.Integer(5));
		m_opsHash.put ( "_get_driverType", new java.lang.Integer(6));
		m_opsHash.put ( "_get_numberConnectionsAccepted", new java.lang.Integer(7));
		m_opsHash.put ( "_get_timeSinceLastRedirect", new java.lang.Integer(8));
	}

	private String[] ids = null;

	// Methods
  /**
  *    Returns a reference to this CORBA Object.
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
	 * No argument is read from _input, since every mapped operation is a parameterless read.
	 */
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out;
		_out= null;

		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		// An unknown name, or a write to one of these readonly attributes, finds no entry and ends
		// in BAD_OPERATION before any reply is created.
		if ( null == opsIndex )
		{
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		}

		switch ( opsIndex.intValue() )
		{
			case 0: // _get_serverAddress
			{
				_out= handler.createReply();
				// The two string attributes use write_string; the unsigned longs are Java ints
				// passed to write_ulong bit for bit, so a value above Integer.MAX_VALUE reads as
				// negative on the Java side.
				_out.write_string ( serverAddress( ));
				break;
			}

			case 1: // _get_numberCurrentConnections
			{
				_out= handler.createReply();
				_out.write_ulong ( numberCurrentConnections( ));
				break;
			}

			case 2: // _get_numberOpenRequests
			{
				_out= handler.createReply();
				_out.write_ulong ( numberOpenRequests( ));
				break;
			}

			case 3: // _get_numberCloseRequests
			{
				_out= handler.createReply();
				_out.write_ulong ( numberCloseRequests( ));
				break;
			}

			case 4: // _get_serverPort
			{
				_out= handler.createReply();
				_out.write_ulong ( serverPort( ));
				break;
			}

			// getClassName is not declared in RouterCommonMIOperations; it is inherited through
			// ManagementInterfaceOperations and dispatched like the attributes.
			case 5: // getClassName
			{
				_out= handler.createReply();
				_out.write_string ( getClassName( ));
				break;
			}

			case 6: // _get_driverType
			{
				_out= handler.createReply();
				_out.write_ulong ( driverType( ));
				break;
			}

			case 7: // _get_numberConnectionsAccepted
			{
				_out= handler.createReply();
				_out.write_ulong ( numberConnectionsAccepted( ));
				break;
			}

			case 8: // _get_timeSinceLastRedirect
			{
				_out= handler.createReply();
				_out.write_ulong ( timeSinceLastRedirect( ));
				break;
			}

		}

		return _out;
	}

	/**
	 * poa and obj_id are ignored; the list holds the most derived id first, then the base
	 * ManagementInterface id.
	 */
	public String[] _all_interfaces(
		org.omg.PortableServer.POA poa,
		byte[] obj_id)
	{
		return ids;
	}

	private final void this_()
	{
		ids = 
					new String[] 	{ 
										"IDL:net/jalnero/smgt/sysman/mi/RouterCommonMI:1.0",
										"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
									};
	}

	/**
	 * Filling ids here means _all_interfaces has its list from construction on.
	 */
	public RouterCommonMIPOA()
	{
		this_();
	}

}

/*
 * Dispatches remote calls on a DiameterServer servant. _invoke maps the operation name to a case
 * number, reads the arguments in declaration order, creates a reply and calls the abstract
 * operation that a subclass supplies. receiveComplete and sendMessage turn their declared user
 * exceptions into exception replies, and register writes its HostRealm result into the reply.
 * _this narrows this servant's reference to DiameterServer.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterServer".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class DiameterServerPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.diameter.diameterSvr.DiameterServerOperations
{
	/**
	 * Names map to the switch cases below and must be kept in step with them; for example,
	 * register is case 3.
	 */
	static private final java.util.HashMap<String,Integer> m_opsHash = new java.util.HashMap<String,Integer>();
	static
	{
		m_opsHash.put ( "receiveComplete", Integer.valueOf(0));
		m_opsHash.put ( "sendMessage", Integer.valueOf(1));
		m_opsHash.put ( "ping", Integer.valueOf(2));
		m_opsHash.put ( "register", Integer.valueOf(3));
	}
	private String[] ids = {"IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterServer:1.0"};
	public net.jalnero.smgt.diameter.diameterSvr.DiameterServer _this()
	{
		org.omg.CORBA.Object __o = _this_object() ;
		net.jalnero.smgt.diameter.diameterSvr.DiameterServer __r = net.jalnero.smgt.diameter.diameterSvr.DiameterServerHelper.narrow(__o);
		return __r;
	}
	public net.jalnero.smgt.diameter.diameterSvr.DiameterServer _this(org.omg.CORBA.ORB orb)
	{
		org.omg.CORBA.Object __o = _this_object(orb) ;
		net.jalnero.smgt.diameter.diameterSvr.DiameterServer __r = net.jalnero.smgt.diameter.diameterSvr.DiameterServerHelper.narrow(__o);
		return __r;
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		// do something
		// quick lookup of operation
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		// An unknown name raises BAD_OPERATION without reading the input.
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch ( opsIndex.intValue() )
		{
			case 0: // receiveComplete
			{
			try
			{
				java.lang.String _arg0=_input.read_string();
				net.jalnero.smgt.diameter.diameterSvr.Message _arg1=net.jalnero.smgt.diameter.diameterSvr.MessageHelper.read(_input);
				_out = handler.createReply();
				receiveComplete(_arg0,_arg1);
			}
			catch(net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId _ex0)
			{
				_out = handler.createExceptionReply();
				net.jalnero.smgt.diameter.diameterSvr.UnknownMessageIdHelper.write(_out, _ex0);
			}
				break;
			}
			case 1: // sendMessage
			{
			try
			{
				// The client arrives as an object reference and is narrowed by
				// DiameterClientHelper, so a reference that does not support DiameterClient fails
				// here with BAD_PARAM.
				net.jalnero.smgt.diameter.diameterSvr.DiameterClient _arg0=net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.read(_input);
				net.jalnero.smgt.diameter.diameterSvr.Message _arg1=net.jalnero.smgt.diameter.diameterSvr.MessageHelper.read(_input);
				java.lang.String _arg2=_input.read_string();
				_out = handler.createReply();
				sendMessage(_arg0,_arg1,_arg2);
			}
			catch(net.jalnero.smgt.diameter.diameterSvr.UnknownDestination _ex0)
			{
				// UnknownDestination replaces the normal reply, and the helper writes the
				// exception into the new stream.
				_out = handler.createExceptionReply();
				net.jalnero.smgt.diameter.diameterSvr.UnknownDestinationHelper.write(_out, _ex0);
			}
				break;
			}
			case 2: // ping
			{
				net.jalnero.smgt.diameter.diameterSvr.DiameterClient _arg0=net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.read(_input);
				_out = handler.createReply();
				// ping returns nothing, so the empty reply created above is all that goes back.
				ping(_arg0);
				break;
			}
			case 3: // register
			{
				net.jalnero.smgt.diameter.diameterSvr.DiameterClient _arg0=net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.read(_input);
				net.jalnero.smgt.diameter.diameterSvr.DiameterClientId _arg1=net.jalnero.smgt.diameter.diameterSvr.DiameterClientIdHelper.read(_input);
				// timeoutSeconds arrives as a 32-bit IDL long.
				int _arg2=_input.read_long();
				_out = handler.createReply();
				// Java evaluates _out before calling register, so the call runs after createReply
				// and its HostRealm is written into that reply.
				net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.write(_out,register(_arg0,_arg1,_arg2));
				break;
			}
		}
		// Holds either the normal reply or an exception reply for the ORB to send.
		return _out;
	}

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
}

/*
 * Dispatches remote calls on a DiameterClient servant. The ORB calls _invoke with an operation
 * name, which is mapped to a case number. The arguments are then read in declaration order, a
 * reply stream is created, and the abstract operation that a subclass supplies is run. For
 * sendFailed and sendComplete, an UnknownMessageId thrown by that operation is turned into an
 * exception reply. _this returns a typed reference to this servant through
 * DiameterClientHelper.narrow.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterClient".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class DiameterClientPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.diameter.diameterSvr.DiameterClientOperations
{
	/**
	 * Filled once when the class loads. The numbers must match the switch cases below; for
	 * example, receiveMessage is case 2.
	 */
	static private final java.util.HashMap<String,Integer> m_opsHash = new java.util.HashMap<String,Integer>();
	static
	{
		m_opsHash.put ( "sendFailed", Integer.valueOf(0));
		m_opsHash.put ( "sendComplete", Integer.valueOf(1));
		m_opsHash.put ( "receiveMessage", Integer.valueOf(2));
		m_opsHash.put ( "connectionStateChanged", Integer.valueOf(3));
	}
	/**
	 * The single repository id that _all_interfaces reports.
	 */
	private String[] ids = {"IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterClient:1.0"};
	public net.jalnero.smgt.diameter.diameterSvr.DiameterClient _this()
	{
		org.omg.CORBA.Object __o = _this_object() ;
		net.jalnero.smgt.diameter.diameterSvr.DiameterClient __r = net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.narrow(__o);
		return __r;
	}
	public net.jalnero.smgt.diameter.diameterSvr.DiameterClient _this(org.omg.CORBA.ORB orb)
	{
		org.omg.CORBA.Object __o = _this_object(orb) ;
		net.jalnero.smgt.diameter.diameterSvr.DiameterClient __r = net.jalnero.smgt.diameter.diameterSvr.DiameterClientHelper.narrow(__o);
		return __r;
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		// do something
		// quick lookup of operation
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		// An unknown name fails before any argument is read.
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch ( opsIndex.intValue() )
		{
			case 0: // sendFailed
			{
			try
			{
				java.lang.String _arg0=_input.read_string();
				java.lang.String _arg1=_input.read_string();
				// The reply is created after the arguments are read but before the call. If the
				// call throws UnknownMessageId, _out is replaced by an exception reply and this
				// one is dropped.
				_out = handler.createReply();
				sendFailed(_arg0,_arg1);
			}
			catch(net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId _ex0)
			{
				_out = handler.createExceptionReply();
				net.jalnero.smgt.diameter.diameterSvr.UnknownMessageIdHelper.write(_out, _ex0);
			}
				break;
			}
			case 1: // sendComplete
			{
			try
			{
				java.lang.String _arg0=_input.read_string();
				net.jalnero.smgt.diameter.diameterSvr.Message _arg1=net.jalnero.smgt.diameter.diameterSvr.MessageHelper.read(_input);
				_out = handler.createReply();
				sendComplete(_arg0,_arg1);
			}
			catch(net.jalnero.smgt.diameter.diameterSvr.UnknownMessageId _ex0)
			{
				_out = handler.createExceptionReply();
				net.jalnero.smgt.diameter.diameterSvr.UnknownMessageIdHelper.write(_out, _ex0);
			}
				break;
			}
			case 2: // receiveMessage
			{
				java.lang.String _arg0=_input.read_string();
				net.jalnero.smgt.diameter.diameterSvr.HostRealm _arg1=net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.read(_input);
				net.jalnero.smgt.diameter.diameterSvr.Message _arg2=net.jalnero.smgt.diameter.diameterSvr.MessageHelper.read(_input);
				_out = handler.createReply();
				// No user exception is declared for this operation, so anything it throws leaves
				// _invoke for the ORB to handle.
				receiveMessage(_arg0,_arg1,_arg2);
				break;
			}
			case 3: // connectionStateChanged
			{
				net.jalnero.smgt.diameter.diameterSvr.HostRealm _arg0=net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.read(_input);
				// An IDL long is 32 bits and arrives as a Java int.
				int _arg1=_input.read_long();
				int _arg2=_input.read_long();
				net.jalnero.smgt.diameter.diameterSvr.HostRealm[] _arg3=net.jalnero.smgt.diameter.diameterSvr.HostRealmSeqHelper.read(_input);
				_out = handler.createReply();
				connectionStateChanged(_arg0,_arg1,_arg2,_arg3);
				break;
			}
		}
		// Returned to the ORB to send back. The void operations add nothing to the reply after it
		// is created.
		return _out;
	}

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
}

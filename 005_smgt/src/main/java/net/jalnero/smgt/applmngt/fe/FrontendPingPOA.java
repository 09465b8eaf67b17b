/*
 * Server-side dispatcher for FrontendPing. A subclass implements ping and destroy, and _invoke
 * maps the operation name through m_opsHash to one of the two cases. Neither operation takes
 * arguments or returns data, so each case only creates an empty reply and calls the servant.
 */
package net.jalnero.smgt.applmngt.fe;


/**
 * Generated from IDL interface "FrontendPing".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public abstract class FrontendPingPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.applmngt.fe.FrontendPingOperations
{
	static private final java.util.HashMap<String,Integer> m_opsHash = new java.util.HashMap<String,Integer>();
	static
	{
		m_opsHash.put ( "ping", Integer.valueOf(0));
		// These indexes must match the case labels in _invoke: 0 for ping and 1 for destroy.
		m_opsHash.put ( "destroy", Integer.valueOf(1));
	}
	private String[] ids = {"IDL:net/jalnero/smgt/applmngt/fe/FrontendPing:1.0"};
	public net.jalnero.smgt.applmngt.fe.FrontendPing _this()
	{
		org.omg.CORBA.Object __o = _this_object() ;
		net.jalnero.smgt.applmngt.fe.FrontendPing __r = net.jalnero.smgt.applmngt.fe.FrontendPingHelper.narrow(__o);
		return __r;
	}
	public net.jalnero.smgt.applmngt.fe.FrontendPing _this(org.omg.CORBA.ORB orb)
	{
		org.omg.CORBA.Object __o = _this_object(orb) ;
		net.jalnero.smgt.applmngt.fe.FrontendPing __r = net.jalnero.smgt.applmngt.fe.FrontendPingHelper.narrow(__o);
		return __r;
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		// do something
		// quick lookup of operation
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		// Any other name, such as "createNetConfSession", is rejected with BAD_OPERATION.
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch ( opsIndex.intValue() )
		{
			case 0: // ping
			{
				// No user exceptions are declared, so there is no try block; an exception from the
				// servant leaves _invoke and is handled by the ORB.
				_out = handler.createReply();
				ping();
				break;
			}
			case 1: // destroy
			{
				_out = handler.createReply();
				destroy();
				break;
			}
		}
		return _out;
	}

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
}

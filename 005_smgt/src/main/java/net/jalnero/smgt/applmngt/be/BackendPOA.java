/*
 * Server-side dispatcher for Backend. A subclass implements createNetConfSession, and the ORB
 * hands each request to _invoke. _invoke finds the operation's case through m_opsHash and reads
 * the arguments in the order the client stub writes them. It then calls the servant and writes the
 * session reference followed by the helloCapabilities out value. An OperationError from the
 * servant becomes an exception reply instead.
 */
package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "Backend".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public abstract class BackendPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.applmngt.be.BackendOperations
{
	/**
	 * Maps each operation name to its case index; the static block fills it once and _invoke only
	 * reads it.
	 */
	static private final java.util.HashMap<String,Integer> m_opsHash = new java.util.HashMap<String,Integer>();
	static
	{
		m_opsHash.put ( "createNetConfSession", Integer.valueOf(0));
	}
	private String[] ids = {"IDL:net/jalnero/smgt/applmngt/be/Backend:1.0"};
	public net.jalnero.smgt.applmngt.be.Backend _this()
	{
		org.omg.CORBA.Object __o = _this_object() ;
		net.jalnero.smgt.applmngt.be.Backend __r = net.jalnero.smgt.applmngt.be.BackendHelper.narrow(__o);
		return __r;
	}
	public net.jalnero.smgt.applmngt.be.Backend _this(org.omg.CORBA.ORB orb)
	{
		org.omg.CORBA.Object __o = _this_object(orb) ;
		net.jalnero.smgt.applmngt.be.Backend __r = net.jalnero.smgt.applmngt.be.BackendHelper.narrow(__o);
		return __r;
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		// do something
		// quick lookup of operation
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		// Names not in the table, such as "executeCmd" sent to a Backend object, fail with
		// BAD_OPERATION.
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch ( opsIndex.intValue() )
		{
			case 0: // createNetConfSession
			{
			try
			{
				net.jalnero.smgt.applmngt.fe.FrontendPing _arg0=net.jalnero.smgt.applmngt.fe.FrontendPingHelper.read(_input);
				java.lang.String _arg1=_input.read_string();
				int _arg2=_input.read_long();
				// Out parameter, so nothing is read for it; the servant sets its value, which is
				// marshalled after the result.
				org.omg.CORBA.StringHolder _arg3= new org.omg.CORBA.StringHolder();
				_out = handler.createReply();
				net.jalnero.smgt.applmngt.be.NetConfSessionHelper.write(_out,createNetConfSession(_arg0,_arg1,_arg2,_arg3));
				java.lang.String tmpResult4 = _arg3.value;
_out.write_string( tmpResult4 );
			}
			catch(net.jalnero.smgt.applmngt.OperationError _ex0)
			{
				// Discards the normal reply created above so the client receives only the
				// OperationError.
				_out = handler.createExceptionReply();
				net.jalnero.smgt.applmngt.OperationErrorHelper.write(_out, _ex0);
			}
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

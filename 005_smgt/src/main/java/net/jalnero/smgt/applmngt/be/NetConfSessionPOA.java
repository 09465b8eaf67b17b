/*
 * Server-side dispatcher for NetConfSession. A subclass implements executeCmd, and the ORB passes
 * each request to _invoke. _invoke looks up the case in m_opsHash, reads the command string and
 * the xmlFormat flag, runs the servant and writes back the result string. An OperationError
 * becomes an exception reply carrying that error.
 */
package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "NetConfSession".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public abstract class NetConfSessionPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler, net.jalnero.smgt.applmngt.be.NetConfSessionOperations
{
	/**
	 * Maps each operation name to its case index and is filled once when the class loads.
	 */
	static private final java.util.HashMap<String,Integer> m_opsHash = new java.util.HashMap<String,Integer>();
	static
	{
		m_opsHash.put ( "executeCmd", Integer.valueOf(0));
	}
	private String[] ids = {"IDL:net/jalnero/smgt/applmngt/be/NetConfSession:1.0"};
	public net.jalnero.smgt.applmngt.be.NetConfSession _this()
	{
		org.omg.CORBA.Object __o = _this_object() ;
		net.jalnero.smgt.applmngt.be.NetConfSession __r = net.jalnero.smgt.applmngt.be.NetConfSessionHelper.narrow(__o);
		return __r;
	}
	public net.jalnero.smgt.applmngt.be.NetConfSession _this(org.omg.CORBA.ORB orb)
	{
		org.omg.CORBA.Object __o = _this_object(orb) ;
		net.jalnero.smgt.applmngt.be.NetConfSession __r = net.jalnero.smgt.applmngt.be.NetConfSessionHelper.narrow(__o);
		return __r;
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
		throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		// do something
		// quick lookup of operation
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get ( method );
		// An operation name outside the table fails with BAD_OPERATION before anything is read.
		if ( null == opsIndex )
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch ( opsIndex.intValue() )
		{
			case 0: // executeCmd
			{
			try
			{
				// The order must match _NetConfSessionStub.executeCmd: the string first, then the
				// boolean.
				java.lang.String _arg0=_input.read_string();
				boolean _arg1=_input.read_boolean();
				_out = handler.createReply();
				java.lang.String tmpResult2 = executeCmd(_arg0,_arg1);
_out.write_string( tmpResult2 );
			}
			catch(net.jalnero.smgt.applmngt.OperationError _ex0)
			{
				// Replaces the reply created before the call, so no partial result is sent.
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

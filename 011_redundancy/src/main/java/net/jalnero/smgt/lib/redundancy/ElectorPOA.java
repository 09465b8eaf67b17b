/*
 * Server-side skeleton for the Elector interface. The ORB hands each incoming request to _invoke,
 * which maps the operation name to a case number. It then reads the arguments from the request
 * stream in the order the client stub writes them, creates the reply, and calls the matching
 * abstract operation that a subclass implements.
 */
package net.jalnero.smgt.lib.redundancy;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

public abstract class ElectorPOA extends Servant
	implements InvokeHandler, ElectorOperations
	{

	public Elector _this()
		{
		return ElectorHelper.narrow(_this_object());
		}

	public Elector _this(ORB orb)
		{
		return ElectorHelper.narrow(_this_object(orb));
		}

	// Method which dispatches the request to the appropriate skeleton based on the
	// method name.

	private static final Hashtable m_opsHash = new Hashtable();

	static {
		// Operation names map to the case numbers used by the switch in _invoke, so a name and its
		// number must be changed together.
		m_opsHash.put ( "gotoRound", Integer.valueOf(0));
		m_opsHash.put ( "ping", Integer.valueOf(1));
		m_opsHash.put ( "reportState", Integer.valueOf(2));
		m_opsHash.put ( "reportDecided", Integer.valueOf(3));
	}

	public OutputStream _invoke(String method, final InputStream _input, ResponseHandler handler) throws SystemException
		{
		OutputStream _output = null;

		Integer methodObj = (Integer) m_opsHash.get (method);
		// An operation name that is not in the table ends the call with BAD_OPERATION before any
		// argument is read.
		if( methodObj == null )
			throw new BAD_OPERATION(method + " not found");

		switch (methodObj) {
			case 0: // gotoRound
				{
				String _arg0=_input.read_string();
				String _arg1=_input.read_string();
				short _arg2=_input.read_short();
				// The reply is created before the operation runs, and nothing is written to it
				// afterwards because every operation is void.
				_output = handler.createReply();
				gotoRound(_arg0, _arg1, _arg2);
				break;
				}
			case 1: // ping
				{
				String _arg0=_input.read_string();
				_output = handler.createReply();
				ping(_arg0);
				break;
				}
			case 2: // reportState
				{
				String _arg0=_input.read_string();
				String _arg1=_input.read_string();
				boolean _arg2=_input.read_boolean();
				_output = handler.createReply();
				reportState(_arg0, _arg1, _arg2);
				break;
				}
			case 3: // reportDecided
				{
				String _arg0=_input.read_string();
				String _arg1=_input.read_string();
				_output = handler.createReply();
				reportDecided(_arg0, _arg1);
				break;
				}
		}
		return _output;
		}

	private String[] ids;

	/**
	 * Returns the same single repository id whatever POA and object id are passed.
	 */
	public String[] _all_interfaces(POA poa, byte[] objectId)
		{
		return ids;
		}
	private final void this_()
		{
		ids = new String[1];
		ids[0] = "IDL:redundancy/Elector:1.0";
		}
	public ElectorPOA(){
		this_();
		}
	}

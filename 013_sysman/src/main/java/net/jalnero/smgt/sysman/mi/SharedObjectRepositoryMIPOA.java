/*
 * Serves the SharedObjectRepositoryMI interface on the server side. _invoke maps each request's
 * operation name through a static table to a case. That case calls one of three abstract accessors
 * and writes the result into a reply created by the response handler. Two of them are attribute
 * reads named "_get_…", and getClassName is the management operation.
 */
package net.jalnero.smgt.sysman.mi;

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

public abstract class SharedObjectRepositoryMIPOA extends Servant
	implements InvokeHandler, SharedObjectRepositoryMIOperations
{
	/**
	 * Keys are the names clients send, and values select the switch case; for example,
	 * "_get_upTime" gives 1, which calls upTime().
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
		m_opsHash.put( "_get_numberLoadedPGs", new Integer(0) );
		m_opsHash.put( "_get_upTime", new Integer(1) );
		m_opsHash.put( "getClassName", new Integer(2) );
	}

	public SharedObjectRepositoryMI _this()
	{
		return SharedObjectRepositoryMIHelper.narrow(_this_object());
	}

	public SharedObjectRepositoryMI _this(ORB orb)
	{
		return SharedObjectRepositoryMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) 
		throws SystemException
	{
		OutputStream _out = null;

		Integer opsIndex = (Integer) m_opsHash.get(method);
		// Any operation name that is not listed aborts with BAD_OPERATION.
		if (opsIndex == null) {
			throw new BAD_OPERATION(method + " not found");
		}
		switch (opsIndex.intValue()) {
			case 0: {
				_out = handler.createReply();
				_out.write_ulong(numberLoadedPGs());
				break;
			}
			case 1: {
				_out = handler.createReply();
				_out.write_ulong(upTime());
				break;
			}
			case 2: {
				_out = handler.createReply();
				_out.write_string(getClassName());
				break;
			}
		}
		return _out;
	}

	private String[] ids;

	public String[] _all_interfaces(POA poa, byte[] obj_id) {
		return ids;
	}

	/**
	 * The first ID is this interface and the second its ManagementInterface base, so the servant
	 * answers to both.
	 */
	private final void this_() {
		this.ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/SharedObjectRepositoryMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
	}

	public SharedObjectRepositoryMIPOA() {
		this_();
	}
}

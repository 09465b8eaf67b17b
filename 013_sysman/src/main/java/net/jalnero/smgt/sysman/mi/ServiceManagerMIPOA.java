/*
 * Serves the ServiceManagerMI interface on the server side. The ORB hands each incoming request to
 * _invoke, which looks up the operation name in a static table, calls the matching abstract
 * accessor that a subclass supplies, and writes the result into a reply stream. Attribute reads
 * arrive under "_get_" names, while getClassName arrives under its own name. _this narrows the
 * servant's reference through the helper, and _all_interfaces reports the repository IDs filled in
 * by the constructor.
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

public abstract class ServiceManagerMIPOA extends Servant
	implements InvokeHandler, ServiceManagerMIOperations
{
	/**
	 * Maps each wire operation name to a case number in _invoke. A name added here needs a
	 * matching case in the switch, and the reverse also holds.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
		m_opsHash.put( "_get_name", new Integer(0) );
		m_opsHash.put( "_get_activations", new Integer(1) );
		m_opsHash.put( "_get_deactivations", new Integer(2) );
		m_opsHash.put( "getClassName", new Integer(3) );
		m_opsHash.put( "_get_activationErrors", new Integer(4) );
		m_opsHash.put( "_get_numCurrentlyActive", new Integer(5) );
	}

	public ServiceManagerMI _this()
	{
		return ServiceManagerMIHelper.narrow(_this_object());
	}

	public ServiceManagerMI _this(ORB orb)
	{
		return ServiceManagerMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler) 
		throws SystemException
	{
		OutputStream _out = null;

		Integer opsIndex = (Integer) m_opsHash.get(method);
		// Any name that is not in the table stops here with BAD_OPERATION instead of getting a
		// reply.
		if (opsIndex == null) {
			throw new BAD_OPERATION(method + " not found");
		}
		switch (opsIndex.intValue()) {
			case 0: {
				_out = handler.createReply();
				_out.write_string(name());
				break;
			}
			case 1: {
				_out = handler.createReply();
				// The Java int goes out as an IDL unsigned long with the same 32 bits.
				_out.write_ulong(activations());
				break;
			}
			case 2: {
				_out = handler.createReply();
				_out.write_ulong(deactivations());
				break;
			}
			case 3: {
				_out = handler.createReply();
				_out.write_string(getClassName());
				break;
			}
			case 4: {
				_out = handler.createReply();
				_out.write_ulong(activationErrors());
				break;
			}
			case 5: {
				_out = handler.createReply();
				_out.write_ulong(numCurrentlyActive());
				break;
			}
		}
		return _out;
	}

	private String[] ids;

	/**
	 * Returns the array built in the constructor itself, the same one for every POA and object id.
	 */
	public String[] _all_interfaces(POA poa, byte[] obj_id) {
		return ids;
	}

	private final void this_() {
		this.ids = new String[] { "IDL:net/jalnero/smgt/sysman/mi/ServiceManagerMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
	}

	/**
	 * Filling ids here gives _all_interfaces its answer as soon as the servant exists.
	 */
	public ServiceManagerMIPOA() {
		this_();
	}
}

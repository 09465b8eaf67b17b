/*
 * Server-side skeleton for NicHostMI. The ORB passes every incoming request to _invoke, which maps
 * the operation name through a static table to a switch case. That case calls the matching
 * abstract getter and writes the result into a reply from the ResponseHandler. The constructor
 * fills the repository-id list answered by _all_interfaces before any request can reach the
 * servant. Concrete behaviour comes from a subclass, such as NicHostMIPOATie, that implements the
 * operations.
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

public abstract class NicHostMIPOA
	extends Servant
	implements InvokeHandler, NicHostMIOperations
{

	/**
	 * Maps each of the nineteen wire names to a case index in _invoke. Every entry except
	 * getClassName is an attribute read of the form _get_ plus the attribute name. Adding an
	 * attribute therefore needs both a table entry and a matching case.
	 */
	private static final Hashtable m_opsHash;

	static
	{
		m_opsHash = new Hashtable();
		m_opsHash.put("_get_upTime", new Integer(0));
		m_opsHash.put("_get_numberofNoMatchResolutions", new Integer(1));
		m_opsHash.put("_get_redundancyStatus", new Integer(2));
		m_opsHash.put("_get_heapLimit", new Integer(3));
		m_opsHash.put("_get_numberofDataItemsInNotification", new Integer(4));
		m_opsHash.put("_get_numberofNotifications", new Integer(5));
		m_opsHash.put("_get_resolutionTime", new Integer(6));
		m_opsHash.put("_get_numberofResolutionErrors", new Integer(7));
		m_opsHash.put("_get_numberOfStateSwitches", new Integer(8));
		m_opsHash.put("_get_numberofPullsPerformed", new Integer(9));
		m_opsHash.put("_get_numberOfElections", new Integer(10));
		m_opsHash.put("_get_lastComponentRestartTime", new Integer(11));
		m_opsHash.put("getClassName", new Integer(12));
		m_opsHash.put("_get_heapUsed", new Integer(13));
		m_opsHash.put("_get_numberofComponentRestarts", new Integer(14));
		m_opsHash.put("_get_lastSwitch", new Integer(15));
		m_opsHash.put("_get_numberofResolutions", new Integer(16));
		m_opsHash.put("_get_numberThreads", new Integer(17));
		m_opsHash.put("_get_address", new Integer(18));
	}

	private String ids[];

	public NicHostMIPOA()
	{
		this_();
	}

	public NicHostMI _this()
	{
		return NicHostMIHelper.narrow(_this_object());
	}

	public NicHostMI _this(ORB orb)
	{
		return NicHostMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
		throws SystemException
	{
		OutputStream _out = null;

		// Keys are compared exactly. A request for _get_uptime, differing only in case from
		// _get_upTime, ends in BAD_OPERATION with "_get_uptime not found".
		Integer opsIndex = (Integer)m_opsHash.get(method);
		if(null == opsIndex)
			throw new BAD_OPERATION((new StringBuffer()).append(method).append(" not found").toString());

		switch(opsIndex.intValue())
		{
		case 0 :
			_out = handler.createReply();
			// The Java int is written as an IDL unsigned long with the same 32 bits, so -1 reaches
			// a client whose language has unsigned types as 4294967295.
			_out.write_ulong(upTime());
			break;

		case 1 :
			_out = handler.createReply();
			_out.write_ulong(numberofNoMatchResolutions());
			break;

		case 2 :
			_out = handler.createReply();
			_out.write_ulong(redundancyStatus());
			break;

		case 3 :
			_out = handler.createReply();
			_out.write_ulong(heapLimit());
			break;

		case 4 :
			_out = handler.createReply();
			_out.write_ulong(numberofDataItemsInNotification());
			break;

		case 5 :
			_out = handler.createReply();
			_out.write_ulong(numberofNotifications());
			break;

		case 6 :
			_out = handler.createReply();
			_out.write_ulong(resolutionTime());
			break;

		case 7 :
			_out = handler.createReply();
			_out.write_ulong(numberofResolutionErrors());
			break;

		case 8 :
			_out = handler.createReply();
			_out.write_ulong(numberOfStateSwitches());
			break;

		case 9 :
			_out = handler.createReply();
			_out.write_ulong(numberofPullsPerformed());
			break;

		case 10 :
			_out = handler.createReply();
			_out.write_ulong(numberOfElections());
			break;

		case 11 :
			_out = handler.createReply();
			_out.write_ulong(lastComponentRestartTime());
			break;

		case 12 :
			_out = handler.createReply();
			// getClassName and address are the only results sent as strings.
			_out.write_string(getClassName());
			break;

		case 13 :
			_out = handler.createReply();
			_out.write_ulong(heapUsed());
			break;

		case 14 :
			_out = handler.createReply();
			_out.write_ulong(numberofComponentRestarts());
			break;

		case 15 :
			_out = handler.createReply();
			_out.write_ulong(lastSwitch());
			break;

		case 16 :
			_out = handler.createReply();
			_out.write_ulong(numberofResolutions());
			break;

		case 17 :
			_out = handler.createReply();
			_out.write_ulong(numberThreads());
			break;

		case 18 :
			_out = handler.createReply();
			_out.write_string(address());
			break;

		}

		return _out;
	}

	public String[] _all_interfaces(POA poa, byte obj_id[])
	{
		return ids;
	}

	private final void this_()
	{
		// The most derived id comes first, followed by the inherited ManagementInterface id, so
		// type checks succeed for either interface.
		ids = (new String[] {
			"IDL:net/jalnero/smgt/sysman/mi/NicHostMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		});
	}
}

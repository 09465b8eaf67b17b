/*
 * Server-side skeleton for the NicAgentMI interface. The ORB hands each incoming request to
 * _invoke, which looks the operation name up in a static table, calls the matching abstract
 * operation and writes its result into a reply stream. Subclasses such as NicAgentMIPOATie supply
 * the operations themselves. The constructor fills the repository-id list that _all_interfaces
 * reports to the POA.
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

public abstract class NicAgentMIPOA
	extends Servant
	implements InvokeHandler, NicAgentMIOperations
{

	/**
	 * Maps each wire operation name to a case in _invoke. Attribute reads arrive as _get_ followed
	 * by the attribute name, while getClassName is an operation and keeps its plain name.
	 */
	private static final Hashtable m_opsHash;

	static
	{
		m_opsHash = new Hashtable();
		m_opsHash.put("_get_connectionToDataSourceStatus", new Integer(0));
		m_opsHash.put("_get_name", new Integer(1));
		m_opsHash.put("_get_agentType", new Integer(2));
		m_opsHash.put("getClassName", new Integer(3));
		m_opsHash.put("_get_dataSize", new Integer(4));
	}

	private String ids[];

	public NicAgentMIPOA()
	{
		this_();
	}

	public NicAgentMI _this()
	{
		return NicAgentMIHelper.narrow(_this_object());
	}

	public NicAgentMI _this(ORB orb)
	{
		return NicAgentMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
		throws SystemException
	{
		OutputStream _out = null;

		// Lookup is exact and case-sensitive. An unmapped name such as _get_Name fails with
		// BAD_OPERATION and the message "_get_Name not found".
		Integer opsIndex = (Integer)m_opsHash.get(method);
		if(null == opsIndex)
			throw new BAD_OPERATION((new StringBuffer()).append(method).append(" not found").toString());

		switch(opsIndex.intValue())
		{
		case 0 :
			_out = handler.createReply();
			_out.write_ulong(connectionToDataSourceStatus());
			break;

		case 1 :
			_out = handler.createReply();
			_out.write_string(name());
			break;

		case 2 :
			_out = handler.createReply();
			_out.write_ulong(agentType());
			break;

		case 3 :
			_out = handler.createReply();
			_out.write_string(getClassName());
			break;

		case 4 :
			_out = handler.createReply();
			_out.write_ulong(dataSize());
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
		// The most derived id comes first, then the inherited ManagementInterface id.
		ids = (new String[] {
			"IDL:net/jalnero/smgt/sysman/mi/NicAgentMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		});
	}
}

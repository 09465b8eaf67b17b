/*
 * Server-side skeleton for NicResolverMI. The ORB hands each request to _invoke, which looks the
 * operation name up in a static table, calls the matching abstract getter and writes the result
 * into a reply stream. Subclasses such as NicResolverMIPOATie supply the operations. The
 * constructor fills the repository-id list that _all_interfaces reports to the POA.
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

public abstract class NicResolverMIPOA
	extends Servant
	implements InvokeHandler, NicResolverMIOperations
{

	/**
	 * Maps each wire name to a case in _invoke. Attributes arrive as _get_ followed by the
	 * attribute name, while getClassName keeps its plain name.
	 */
	private static final Hashtable m_opsHash;

	static
	{
		m_opsHash = new Hashtable();
		m_opsHash.put("_get_numberOfExpandedEdges", new Integer(0));
		m_opsHash.put("_get_name", new Integer(1));
		m_opsHash.put("_get_resolverSize", new Integer(2));
		m_opsHash.put("getClassName", new Integer(3));
		m_opsHash.put("_get_numberOfDataSources", new Integer(4));
	}

	private String ids[];

	public NicResolverMIPOA()
	{
		this_();
	}

	public NicResolverMI _this()
	{
		return NicResolverMIHelper.narrow(_this_object());
	}

	public NicResolverMI _this(ORB orb)
	{
		return NicResolverMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke(String method, InputStream _input, ResponseHandler handler)
		throws SystemException
	{
		OutputStream _out = null;

		// An unmapped or wrongly cased name, such as _get_resolversize, fails with BAD_OPERATION
		// and the message "_get_resolversize not found".
		Integer opsIndex = (Integer)m_opsHash.get(method);
		if(null == opsIndex)
			throw new BAD_OPERATION((new StringBuffer()).append(method).append(" not found").toString());

		switch(opsIndex.intValue())
		{
		case 0 :
			_out = handler.createReply();
			// Int results go out as IDL unsigned long with the same bits, so -1 reaches a client
			// with unsigned types as 4294967295.
			_out.write_ulong(numberOfExpandedEdges());
			break;

		case 1 :
			_out = handler.createReply();
			_out.write_string(name());
			break;

		case 2 :
			_out = handler.createReply();
			_out.write_ulong(resolverSize());
			break;

		case 3 :
			_out = handler.createReply();
			_out.write_string(getClassName());
			break;

		case 4 :
			_out = handler.createReply();
			_out.write_ulong(numberOfDataSources());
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
		ids = (new String[] {
			"IDL:net/jalnero/smgt/sysman/mi/NicResolverMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		});
	}
}

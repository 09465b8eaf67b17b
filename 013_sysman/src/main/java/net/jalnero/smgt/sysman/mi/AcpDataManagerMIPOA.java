/*
 * Server-side skeleton for AcpDataManagerMI. The ORB calls _invoke with an operation name,
 * m_opsHash turns that name into a case number, the matching abstract getter runs, and its result
 * is written to a fresh reply stream. Subclasses such as the tie class supply the getters. The
 * constructor fills ids, which _all_interfaces returns.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.Servant;

public abstract class AcpDataManagerMIPOA
	extends Servant
	implements InvokeHandler, AcpDataManagerMIOperations 
{
	
	/**
	 * Maps each wire operation name to its switch case; attribute reads arrive as _get_ plus the
	 * attribute name, while getClassName keeps its plain name. A new operation needs both an entry
	 * here and a case below.
	 */
	static private final java.util.Hashtable	m_opsHash = new java.util.Hashtable ();
	static {
		m_opsHash.put ("_get_numberCongestionPointObjectRead", new Integer (0));
		m_opsHash.put ("_get_numberServiceRead", new Integer (1));
		m_opsHash.put ("_get_numberUsersRead", new Integer (2));
		m_opsHash.put ("getClassName", new Integer (3));
		m_opsHash.put ("_get_numberCongestionPointProfileRead", new Integer (4));
		m_opsHash.put ("_get_numberCongestionPointRead", new Integer (5));
	}
	private String[] ids = null;

	public AcpDataManagerMI _this() 
	{
		return AcpDataManagerMIHelper.narrow(_this_object());
	}

	public AcpDataManagerMI _this(org.omg.CORBA.ORB orb) 
	{
		return AcpDataManagerMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke (String method, InputStream _input, ResponseHandler handler) throws org.omg.CORBA.SystemException
	{
		OutputStream _out = null;
		Integer __method = (Integer) m_opsHash.get ( method );
		// An unknown name raises BAD_OPERATION before any reply is created, so the caller gets a
		// system exception rather than a null stream.
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

		switch (__method.intValue ())
		{
			case 0: // _get_numberCongestionPointObjectRead
			{
				_out = handler.createReply();
				// None of these getters takes arguments, so _input is never read. The int is sent
				// as an IDL unsigned long with the same 32 bits, so -1 here reads as 4294967295 to
				// a client that treats it as unsigned.
				_out.write_ulong (numberCongestionPointObjectRead());
				break;
			}

			case 1: // _get_numberServiceRead
			{
				_out = handler.createReply();
				_out.write_ulong (numberServiceRead());
				break;
			}

			case 2: // _get_numberUsersRead
			{
				_out = handler.createReply();
				_out.write_ulong (numberUsersRead());
				break;
			}

			case 3: // getClassName
			{
				_out = handler.createReply();
				_out.write_string (getClassName());
				break;
			}

			case 4: // _get_numberCongestionPointProfileRead
			{
				_out = handler.createReply();
				_out.write_ulong (numberCongestionPointProfileRead());
				break;
			}

			case 5: // _get_numberCongestionPointRead
			{
				_out = handler.createReply();
				_out.write_ulong (numberCongestionPointRead());
				break;
			}

		}
		return _out;
	}
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
	private final void this_() 
	{ 
		ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/AcpDataManagerMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
	}

	public AcpDataManagerMIPOA()
	{
		this_();
	}
}

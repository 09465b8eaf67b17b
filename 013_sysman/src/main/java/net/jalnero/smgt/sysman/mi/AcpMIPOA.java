/*
 * Server-side skeleton for AcpMI. The ORB calls _invoke with an operation name, which m_opsHash
 * turns into a case number. The matching abstract getter then runs and its value is written into a
 * reply stream from the handler. Concrete subclasses, such as the tie, provide the getters. The
 * constructor sets ids, the repository IDs that _all_interfaces reports for this servant.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.Servant;

public abstract class AcpMIPOA
	extends Servant
	implements InvokeHandler, AcpMIOperations 
{
	
	/**
	 * Maps each incoming name to its case. Attribute reads use the _get_ prefix and getClassName
	 * does not, so a name lookup without the prefix fails. The hash order means nothing; only the
	 * number pairing with the switch matters.
	 */
	static private final java.util.Hashtable	m_opsHash = new java.util.Hashtable ();
	static {
		m_opsHash.put ("_get_upTime", new Integer (0));
		m_opsHash.put ("_get_numberCongestionPointRemoteUpdate", new Integer (1));
		m_opsHash.put ("_get_heapLimit", new Integer (2));
		m_opsHash.put ("_get_numberOutOfSync", new Integer (3));
		m_opsHash.put ("_get_numberCongestionPointRemoteUpdateReceived", new Integer (4));
		m_opsHash.put ("_get_numberCongestionPoints", new Integer (5));
		m_opsHash.put ("_get_numberVirtualRouters", new Integer (6));
		m_opsHash.put ("_get_numberIgnoredTrackingEvents", new Integer (7));
		m_opsHash.put ("getClassName", new Integer (8));
		m_opsHash.put ("_get_master", new Integer (9));
		m_opsHash.put ("_get_numberUserRemoteUpdate", new Integer (10));
		m_opsHash.put ("_get_heapUsed", new Integer (11));
		m_opsHash.put ("_get_numberFilteredRemoteUpdate", new Integer (12));
		m_opsHash.put ("_get_numberReadyToSync", new Integer (13));
		m_opsHash.put ("_get_numberUserRemoteUpdateReceived", new Integer (14));
		m_opsHash.put ("_get_numberSyncComplete", new Integer (15));
		m_opsHash.put ("_get_numberSyncEvents", new Integer (16));
		m_opsHash.put ("_get_numberThreads", new Integer (17));
		m_opsHash.put ("_get_numberInterfaceTrackingEvents", new Integer (18));
	}
	/**
	 * Set once by the constructor; the most derived interface comes first and its base second.
	 */
	private String[] ids = null;

	/**
	 * Returns a typed reference for this servant; narrow casts directly when the reference already
	 * implements AcpMI, otherwise it wraps it in a stub.
	 */
	public AcpMI _this() 
	{
		return AcpMIHelper.narrow(_this_object());
	}

	public AcpMI _this(org.omg.CORBA.ORB orb) 
	{
		return AcpMIHelper.narrow(_this_object(orb));
	}

	public OutputStream _invoke (String method, InputStream _input, ResponseHandler handler) throws org.omg.CORBA.SystemException
	{
		OutputStream _out = null;
		Integer __method = (Integer) m_opsHash.get ( method );
		// A name missing from the table becomes BAD_OPERATION, naming the method, before any reply
		// stream exists.
		if (__method == null)
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

		// Each of the 19 numbers in m_opsHash, 0 to 18, has a case, so a found name yields a
		// non-null reply.
		switch (__method.intValue ())
		{
			case 0: // _get_upTime
			{
				_out = handler.createReply();
				// The getters take no arguments, so _input is left unread. The int goes out as an
				// IDL unsigned long with its 32 bits unchanged, so a value of -1 reads as
				// 4294967295 to a client that treats it as unsigned.
				_out.write_ulong (upTime());
				break;
			}

			case 1: // _get_numberCongestionPointRemoteUpdate
			{
				_out = handler.createReply();
				_out.write_ulong (numberCongestionPointRemoteUpdate());
				break;
			}

			case 2: // _get_heapLimit
			{
				_out = handler.createReply();
				_out.write_ulong (heapLimit());
				break;
			}

			case 3: // _get_numberOutOfSync
			{
				_out = handler.createReply();
				_out.write_ulong (numberOutOfSync());
				break;
			}

			case 4: // _get_numberCongestionPointRemoteUpdateReceived
			{
				_out = handler.createReply();
				_out.write_ulong (numberCongestionPointRemoteUpdateReceived());
				break;
			}

			case 5: // _get_numberCongestionPoints
			{
				_out = handler.createReply();
				_out.write_ulong (numberCongestionPoints());
				break;
			}

			case 6: // _get_numberVirtualRouters
			{
				_out = handler.createReply();
				_out.write_ulong (numberVirtualRouters());
				break;
			}

			case 7: // _get_numberIgnoredTrackingEvents
			{
				_out = handler.createReply();
				_out.write_ulong (numberIgnoredTrackingEvents());
				break;
			}

			case 8: // getClassName
			{
				_out = handler.createReply();
				// The only case that writes a string: the operation every management interface
				// shares.
				_out.write_string (getClassName());
				break;
			}

			case 9: // _get_master
			{
				_out = handler.createReply();
				_out.write_ulong (master());
				break;
			}

			case 10: // _get_numberUserRemoteUpdate
			{
				_out = handler.createReply();
				_out.write_ulong (numberUserRemoteUpdate());
				break;
			}

			case 11: // _get_heapUsed
			{
				_out = handler.createReply();
				_out.write_ulong (heapUsed());
				break;
			}

			case 12: // _get_numberFilteredRemoteUpdate
			{
				_out = handler.createReply();
				_out.write_ulong (numberFilteredRemoteUpdate());
				break;
			}

			case 13: // _get_numberReadyToSync
			{
				_out = handler.createReply();
				_out.write_ulong (numberReadyToSync());
				break;
			}

			case 14: // _get_numberUserRemoteUpdateReceived
			{
				_out = handler.createReply();
				_out.write_ulong (numberUserRemoteUpdateReceived());
				break;
			}

			case 15: // _get_numberSyncComplete
			{
				_out = handler.createReply();
				_out.write_ulong (numberSyncComplete());
				break;
			}

			case 16: // _get_numberSyncEvents
			{
				_out = handler.createReply();
				_out.write_ulong (numberSyncEvents());
				break;
			}

			case 17: // _get_numberThreads
			{
				_out = handler.createReply();
				_out.write_ulong (numberThreads());
				break;
			}

			case 18: // _get_numberInterfaceTrackingEvents
			{
				_out = handler.createReply();
				_out.write_ulong (numberInterfaceTrackingEvents());
				break;
			}

		}
		return _out;
	}
	/**
	 * Ignores both arguments; the answer depends only on this servant's type.
	 */
	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}
	private final void this_() 
	{ 
		ids = new String[] {"IDL:net/jalnero/smgt/sysman/mi/AcpMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
	}

	/**
	 * this_() must run here so that ids is set before the ORB asks for the supported interfaces.
	 */
	public AcpMIPOA()
	{
		this_();
	}
}

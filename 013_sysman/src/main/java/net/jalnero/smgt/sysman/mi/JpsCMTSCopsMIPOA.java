/*
 * Dispatches incoming requests by operation name to fifteen no-argument query methods, then
 * marshals the single return value into the reply. The static table gives each name a case number,
 * and _invoke switches on it and calls the abstract method that a subclass or tie supplies. The
 * constructor records the repository IDs that _all_interfaces reports.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class JpsCMTSCopsMIPOA extends org.omg.PortableServer.Servant
			 implements JpsCMTSCopsMIOperations, org.omg.CORBA.portable.InvokeHandler
{
	public JpsCMTSCopsMI _this()
	{
		return JpsCMTSCopsMIHelper.narrow(_this_object());
	}
	public JpsCMTSCopsMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsCMTSCopsMIHelper.narrow(_this_object(orb));
	}
	/**
	 * The numbers here are arbitrary but must agree with the case labels in _invoke. A mismatch
	 * would call the wrong method and write the wrong type, for example a string reply for a
	 * counter.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
	 	m_opsHash.put ( "_get_cmtsAddress", new java.lang.Integer(0));
	 	m_opsHash.put ( "_get_upTime", new java.lang.Integer(1));
	 	m_opsHash.put ( "_get_sscsReceived", new java.lang.Integer(2));
	 	m_opsHash.put ( "_get_msgRcptDecsSent", new java.lang.Integer(3));
	 	m_opsHash.put ( "_get_rptsReceived", new java.lang.Integer(4));
	 	m_opsHash.put ( "_get_cmtsDecRptTime", new java.lang.Integer(5));
	 	m_opsHash.put ( "_get_copsVersion", new java.lang.Integer(6));
	 	m_opsHash.put ( "getClassName", new java.lang.Integer(7));
	 	m_opsHash.put ( "_get_rptsDiscarded", new java.lang.Integer(8));
	 	m_opsHash.put ( "_get_timedoutDecs", new java.lang.Integer(9));
	 	m_opsHash.put ( "_get_ssqsSent", new java.lang.Integer(10));
	 	m_opsHash.put ( "_get_invalidRptsReceived", new java.lang.Integer(11));
	 	m_opsHash.put ( "_get_decsSent", new java.lang.Integer(12));
	 	m_opsHash.put ( "_get_decRptTrans", new java.lang.Integer(13));
	 	m_opsHash.put ( "_get_cmtsPort", new java.lang.Integer(14));
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, 
							org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
								throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		// Lookup is exact, so a request named cmtsAddress rather than _get_cmtsAddress gets null
		// here and fails with BAD_OPERATION.
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get(method);
		if (null == opsIndex)
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch (opsIndex.intValue())
		{
			case 0: // cmtsAddress
			{
				// Every case creates its reply only after the name has been resolved, so an
				// unknown name never produces a normal reply.
				_out = handler.createReply();
				String result = cmtsAddress();
				_out.write_string(result);
				break;
			}
			case 1: // upTime
			{
				_out = handler.createReply();
				int result = upTime();
				// The int is written as an IDL unsigned long with the same bits, so a client
				// reading the unsigned type sees 4294967295 where the servant returned -1.
				_out.write_ulong(result);
				break;
			}
			case 2: // sscsReceived
			{
				_out = handler.createReply();
				int result = sscsReceived();
				_out.write_ulong(result);
				break;
			}
			case 3: // msgRcptDecsSent
			{
				_out = handler.createReply();
				int result = msgRcptDecsSent();
				_out.write_ulong(result);
				break;
			}
			case 4: // rptsReceived
			{
				_out = handler.createReply();
				int result = rptsReceived();
				_out.write_ulong(result);
				break;
			}
			case 5: // cmtsDecRptTime
			{
				_out = handler.createReply();
				long result = cmtsDecRptTime();
				// cmtsDecRptTime is the one 64-bit result and uses long long; every other numeric
				// case here writes unsigned long.
				_out.write_longlong(result);
				break;
			}
			case 6: // copsVersion
			{
				_out = handler.createReply();
				String result = copsVersion();
				_out.write_string(result);
				break;
			}
			case 7: // getClassName
			{
				_out = handler.createReply();
				String result = getClassName();
				_out.write_string(result);
				break;
			}
			case 8: // rptsDiscarded
			{
				_out = handler.createReply();
				int result = rptsDiscarded();
				_out.write_ulong(result);
				break;
			}
			case 9: // timedoutDecs
			{
				_out = handler.createReply();
				int result = timedoutDecs();
				_out.write_ulong(result);
				break;
			}
			case 10: // ssqsSent
			{
				_out = handler.createReply();
				int result = ssqsSent();
				_out.write_ulong(result);
				break;
			}
			case 11: // invalidRptsReceived
			{
				_out = handler.createReply();
				int result = invalidRptsReceived();
				_out.write_ulong(result);
				break;
			}
			case 12: // decsSent
			{
				_out = handler.createReply();
				int result = decsSent();
				_out.write_ulong(result);
				break;
			}
			case 13: // decRptTrans
			{
				_out = handler.createReply();
				int result = decRptTrans();
				_out.write_ulong(result);
				break;
			}
			case 14: // cmtsPort
			{
				_out = handler.createReply();
				int result = cmtsPort();
				_out.write_ulong(result);
				break;
			}
		}
		return _out;
	}
	/**
	 * Both parameters are ignored. The same two IDs come back for every object, the most-derived
	 * interface first and then ManagementInterface.
	 */
	public String [] _all_interfaces(org.omg.PortableServer.POA poa,
									 byte [] obj_id)
	{
		return ids;
	}
	private final void this_()
	{
		ids = new String [] {"IDL:net/jalnero/smgt/sysman/mi/JpsCMTSCopsMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
	}
	private String [] ids;
	public JpsCMTSCopsMIPOA()
	{
		super();
		// this_ must run in the constructor so that ids is set before the POA first asks for
		// interfaces.
		this_();
	}
}

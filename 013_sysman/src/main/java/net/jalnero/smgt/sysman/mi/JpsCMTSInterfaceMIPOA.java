/*
 * Serves the CMTS interface object. _invoke maps each incoming operation name through the static
 * table to a case that calls the matching abstract method and writes its return value into a newly
 * created reply. Seven operations are served, six attribute reads plus getClassName, and the
 * constructor fixes the repository IDs that _all_interfaces reports.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class JpsCMTSInterfaceMIPOA extends org.omg.PortableServer.Servant
			 implements JpsCMTSInterfaceMIOperations, org.omg.CORBA.portable.InvokeHandler
{
	public JpsCMTSInterfaceMI _this()
	{
		return JpsCMTSInterfaceMIHelper.narrow(_this_object());
	}
	public JpsCMTSInterfaceMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsCMTSInterfaceMIHelper.narrow(_this_object(orb));
	}
	/**
	 * Each key is the wire name. Attribute reads carry the _get_ prefix, while getClassName is an
	 * ordinary operation and appears bare.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
	 	m_opsHash.put ( "_get_connectionsClosed", new java.lang.Integer(0));
	 	m_opsHash.put ( "_get_syncCompleted", new java.lang.Integer(1));
	 	m_opsHash.put ( "_get_totalSyncTime", new java.lang.Integer(2));
	 	m_opsHash.put ( "_get_timedoutSyncs", new java.lang.Integer(3));
	 	m_opsHash.put ( "getClassName", new java.lang.Integer(4));
	 	m_opsHash.put ( "_get_syncReqSsqBroadcasted", new java.lang.Integer(5));
	 	m_opsHash.put ( "_get_connectionsOpened", new java.lang.Integer(6));
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, 
							org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
								throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get(method);
		// For example, a request for syncCompleted without _get_ fails here with the message
		// "syncCompleted not found".
		if (null == opsIndex)
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		switch (opsIndex.intValue())
		{
			case 0: // connectionsClosed
			{
				_out = handler.createReply();
				int result = connectionsClosed();
				_out.write_ulong(result);
				break;
			}
			case 1: // syncCompleted
			{
				_out = handler.createReply();
				int result = syncCompleted();
				_out.write_ulong(result);
				break;
			}
			case 2: // totalSyncTime
			{
				_out = handler.createReply();
				long result = totalSyncTime();
				// totalSyncTime is a 64-bit long sent as long long. The other five counters go out
				// as unsigned long, so their int bits are kept but a client reading the unsigned
				// type sees them as unsigned.
				_out.write_longlong(result);
				break;
			}
			case 3: // timedoutSyncs
			{
				_out = handler.createReply();
				int result = timedoutSyncs();
				_out.write_ulong(result);
				break;
			}
			case 4: // getClassName
			{
				_out = handler.createReply();
				String result = getClassName();
				_out.write_string(result);
				break;
			}
			case 5: // syncReqSsqBroadcasted
			{
				_out = handler.createReply();
				int result = syncReqSsqBroadcasted();
				_out.write_ulong(result);
				break;
			}
			case 6: // connectionsOpened
			{
				_out = handler.createReply();
				int result = connectionsOpened();
				_out.write_ulong(result);
				break;
			}
		}
		return _out;
	}
	public String [] _all_interfaces(org.omg.PortableServer.POA poa,
									 byte [] obj_id)
	{
		return ids;
	}
	private final void this_()
	{
		ids = new String [] {"IDL:net/jalnero/smgt/sysman/mi/JpsCMTSInterfaceMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
	}
	/**
	 * Held per instance, with this interface's ID first and its ManagementInterface base second.
	 */
	private String [] ids;
	public JpsCMTSInterfaceMIPOA()
	{
		super();
		this_();
	}
}

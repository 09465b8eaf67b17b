/*
 * Receives remote requests by operation name and turns each into a call on one of three abstract
 * query methods, then writes the result into a fresh reply stream. The static name table picks the
 * switch case, and the constructor fills the repository ID list that _all_interfaces hands to the
 * POA.
 */
package net.jalnero.smgt.sysman.mi;

import java.util.Hashtable;

public abstract class JpsAMInterfaceMIPOA extends org.omg.PortableServer.Servant
			 implements JpsAMInterfaceMIOperations, org.omg.CORBA.portable.InvokeHandler
{
	public JpsAMInterfaceMI _this()
	{
		return JpsAMInterfaceMIHelper.narrow(_this_object());
	}
	public JpsAMInterfaceMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsAMInterfaceMIHelper.narrow(_this_object(orb));
	}
	/**
	 * Keys are the names as they arrive on the wire, and the _get_ prefix marks an attribute read.
	 * So a client reading connectionsClosed arrives as _get_connectionsClosed and lands in case 0.
	 */
	private static final Hashtable m_opsHash = new Hashtable();
	static {
	 	m_opsHash.put ( "_get_connectionsClosed", new java.lang.Integer(0));
	 	m_opsHash.put ( "getClassName", new java.lang.Integer(1));
	 	m_opsHash.put ( "_get_connectionsOpened", new java.lang.Integer(2));
	}
	public org.omg.CORBA.portable.OutputStream _invoke(String method, 
							org.omg.CORBA.portable.InputStream _input, org.omg.CORBA.portable.ResponseHandler handler)
								throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;
		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get(method);
		// Any name missing from the table ends the request with BAD_OPERATION before a reply is
		// created, for example getClassname with the wrong case.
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
			case 1: // getClassName
			{
				_out = handler.createReply();
				String result = getClassName();
				_out.write_string(result);
				break;
			}
			case 2: // connectionsOpened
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
		ids = new String [] {"IDL:net/jalnero/smgt/sysman/mi/JpsAMInterfaceMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };
	}
	private String [] ids;
	public JpsAMInterfaceMIPOA()
	{
		super();
		this_();
	}
}

/*
 * Server-side skeleton for JpsMI. _invoke maps the requested operation name through a static table
 * to a case, calls the matching abstract getter, and writes the value into a reply created by the
 * handler. Subclasses or a tie supply the getters; the constructor fills the id list that
 * _all_interfaces returns.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class JpsMIPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler,
		JpsMIOperations
{

	//
	// opsHash
	//

	private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();

	static
	{
		// Attribute reads arrive as _get_ plus the name. The numbers need not follow declaration
		// order; they only have to match the case labels below.
		m_opsHash.put("_get_numberThreads",		new java.lang.Integer(0));
		m_opsHash.put("_get_heapLimit",		new java.lang.Integer(1));
		m_opsHash.put("_get_heapUsed",		new java.lang.Integer(2));
		m_opsHash.put("_get_upTime",		new java.lang.Integer(3));
		m_opsHash.put("getClassName",		new java.lang.Integer(4));
	}

	//
	// _this
	//

	public JpsMI _this()
	{
		return JpsMIHelper.narrow(_this_object());
	}

	public JpsMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsMIHelper.narrow(_this_object(orb));
	}

	//
	// _invoke
	//

	public org.omg.CORBA.portable.OutputStream _invoke(
		java.lang.String method, 
		org.omg.CORBA.portable.InputStream _input, 
		org.omg.CORBA.portable.ResponseHandler handler
	) throws org.omg.CORBA.SystemException
	{
		org.omg.CORBA.portable.OutputStream _out = null;

		java.lang.Integer opsIndex = (java.lang.Integer)m_opsHash.get(method);
		if (null == opsIndex)
		{
			// Names missing from the table are rejected here, which is why the switch has no
			// default branch.
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		}

		switch (opsIndex.intValue())
		{
			//_get_numberThreads
			case 0:
			{
				_out = handler.createReply();

				_out.write_ulong(numberThreads());
				break;
			}
			//_get_heapLimit
			case 1:
			{
				_out = handler.createReply();

				_out.write_ulong(heapLimit());
				break;
			}
			//_get_heapUsed
			case 2:
			{
				_out = handler.createReply();

				_out.write_ulong(heapUsed());
				break;
			}
			//_get_upTime
			case 3:
			{
				_out = handler.createReply();

				// Like the other int getters, upTime is written as an unsigned long, with its 32
				// bits unchanged.
				_out.write_ulong(upTime());
				break;
			}
			//getClassName
			case 4:
			{
				_out = handler.createReply();

				_out.write_string(getClassName());
				break;
			}
		}

		return _out;
	}

	//
	// _all_interfaces
	//

	private String[] ids;

	public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
	{
		return ids;
	}

	private final void this_()
	{
		// The own id equals JpsMIHelper.id(); the second names the interface JpsMI extends.
		ids = new String[]
		{
			"IDL:net/jalnero/smgt/sysman/mi/JpsMI:1.0",
			"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		};
	}

	//
	// Constructors
	//

	public JpsMIPOA()
	{
		this_();
	}
}

/*
 * Server-side skeleton for the locator. The ORB calls _invoke with an operation name; the name is
 * looked up in a static table, the matching abstract getter is called, and its result is written
 * into a new reply. Subclasses supply the getters. _all_interfaces reports the repository ids set
 * up in the constructor.
 */
package net.jalnero.smgt.sysman.mi;

public abstract class JpsCMTSLocatorMIPOA
	extends org.omg.PortableServer.Servant
	implements org.omg.CORBA.portable.InvokeHandler,
		JpsCMTSLocatorMIOperations
{

	//
	// opsHash
	//

	private static final java.util.Hashtable m_opsHash = new java.util.Hashtable();

	/**
	 * Keys are wire names, and an attribute read arrives as _get_ plus the attribute name; the
	 * integers only have to match the case labels in _invoke.
	 */
	static
	{
		m_opsHash.put("_get_numNoMatchLookups",		new java.lang.Integer(0));
		m_opsHash.put("_get_numLookups",		new java.lang.Integer(1));
		m_opsHash.put("_get_numLookupErrors",		new java.lang.Integer(2));
		m_opsHash.put("getClassName",		new java.lang.Integer(3));
	}

	//
	// _this
	//

	public JpsCMTSLocatorMI _this()
	{
		return JpsCMTSLocatorMIHelper.narrow(_this_object());
	}

	public JpsCMTSLocatorMI _this(org.omg.CORBA.ORB orb)
	{
		return JpsCMTSLocatorMIHelper.narrow(_this_object(orb));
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
			// Unknown names stop here, so the switch has no default. A new table entry also needs
			// a matching case, otherwise _invoke returns null.
			throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
		}

		switch (opsIndex.intValue())
		{
			//_get_numNoMatchLookups
			case 0:
			{
				_out = handler.createReply();

				// The int is sent as an IDL unsigned long, all 32 bits unchanged.
				_out.write_ulong(numNoMatchLookups());
				break;
			}
			//_get_numLookups
			case 1:
			{
				_out = handler.createReply();

				_out.write_ulong(numLookups());
				break;
			}
			//_get_numLookupErrors
			case 2:
			{
				_out = handler.createReply();

				_out.write_ulong(numLookupErrors());
				break;
			}
			//getClassName
			case 3:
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
		// The first id is this interface's own and equals the helper's id(); the second is the
		// interface it extends.
		ids = new String[]
		{
			"IDL:net/jalnero/smgt/sysman/mi/JpsCMTSLocatorMI:1.0",
			"IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
		};
	}

	//
	// Constructors
	//

	public JpsCMTSLocatorMIPOA()
	{
		this_();
	}
}

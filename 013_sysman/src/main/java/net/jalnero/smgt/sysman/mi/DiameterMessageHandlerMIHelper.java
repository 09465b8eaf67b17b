/*
 * Converts DiameterMessageHandlerMI references between typed form and Any values, CDR streams and
 * plain CORBA references. narrow is the shared path: extract, read and the servant's _this all
 * pass through it. It either hands back an object that already implements the interface or builds
 * a _DiameterMessageHandlerMIStub that shares the reference's delegate. The repository ID in _id
 * is what narrow checks and what type reports.
 */
package net.jalnero.smgt.sysman.mi;

public final class DiameterMessageHandlerMIHelper
{
	
	public static final void insert (org.omg.CORBA.Any a, DiameterMessageHandlerMI that)
	{
		a.insert_Object(that);
	}
	
	public static final DiameterMessageHandlerMI extract (org.omg.CORBA.Any a)
	{
		return narrow (a.extract_Object ());
	}
	
	public static final org.omg.CORBA.TypeCode type ()
	{
		return org.omg.CORBA.ORB.init().create_interface_tc( "IDL:net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI:1.0", "DiameterMessageHandlerMI" );
	}
	
	public static final String id ()
	{
		return _id;
	}
	
	public static final DiameterMessageHandlerMI read (org.omg.CORBA.portable.InputStream istream)
	{
		return(narrow (istream.read_Object ()));
	}
	
	public static final void write (org.omg.CORBA.portable.OutputStream ostream, DiameterMessageHandlerMI value)
	{
		ostream.write_Object (value);
	}
	
	/**
	 * A null argument throws BAD_PARAM here, because it fails both instanceof tests, while the
	 * org.omg.CORBA.Object overload returns null for it.
	 */
	public static final DiameterMessageHandlerMI narrow (Object obj)
	{
		if (obj instanceof DiameterMessageHandlerMI)
		{
			return (DiameterMessageHandlerMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			return narrow ((org.omg.CORBA.Object)obj);
		}
		throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
	}
	
	public static final DiameterMessageHandlerMI narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DiameterMessageHandlerMI)
		{
			return (DiameterMessageHandlerMI)obj;
		}
		else if (!obj._is_a (id ()))
		{
			throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
		}
		else
		{
			_DiameterMessageHandlerMIStub stub = new _DiameterMessageHandlerMIStub ();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ());
			return stub;
		}
	}
	
	/**
	 * Unlike narrow, it builds a stub without asking _is_a, so the interface of the reference is
	 * not checked. obj must be an ObjectImpl or the cast throws ClassCastException.
	 */
	public static final DiameterMessageHandlerMI unchecked_narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DiameterMessageHandlerMI)
		{
			return (DiameterMessageHandlerMI)obj;
		}
		else
		{
			_DiameterMessageHandlerMIStub stub = new _DiameterMessageHandlerMIStub ();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ());
			return stub;
		}
	}
	
	private static final String _id = "IDL:net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI:1.0";
}

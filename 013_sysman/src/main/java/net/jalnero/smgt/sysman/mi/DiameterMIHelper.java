/*
 * Converts DiameterMI references to and from the generic CORBA forms: Any values, marshalling
 * streams and plain object references. read and extract both go through narrow, which either
 * returns a reference that already implements DiameterMI or wraps the ORB delegate of a plain
 * reference in a new _DiameterMIStub. type and id describe the interface by the same repository ID
 * that narrow checks against.
 */
package net.jalnero.smgt.sysman.mi;

public final class DiameterMIHelper
{
	
	public static final void insert (org.omg.CORBA.Any a, DiameterMI that)
	{
		a.insert_Object(that);
	}
	
	public static final DiameterMI extract (org.omg.CORBA.Any a)
	{
		return narrow (a.extract_Object ());
	}
	
	public static final org.omg.CORBA.TypeCode type ()
	{
		return org.omg.CORBA.ORB.init().create_interface_tc( "IDL:net/jalnero/smgt/sysman/mi/DiameterMI:1.0", "DiameterMI" );
	}
	
	public static final String id ()
	{
		return _id;
	}
	
	public static final DiameterMI read (org.omg.CORBA.portable.InputStream istream)
	{
		return(narrow (istream.read_Object ()));
	}
	
	public static final void write (org.omg.CORBA.portable.OutputStream ostream, DiameterMI value)
	{
		ostream.write_Object (value);
	}
	
	/**
	 * Chosen only when the argument's static type is not org.omg.CORBA.Object. A null argument
	 * fails both instanceof tests and throws BAD_PARAM, while the overload below returns null for
	 * it.
	 */
	public static final DiameterMI narrow (Object obj)
	{
		if (obj instanceof DiameterMI)
		{
			return (DiameterMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			return narrow ((org.omg.CORBA.Object)obj);
		}
		throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
	}
	
	public static final DiameterMI narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DiameterMI)
		{
			return (DiameterMI)obj;
		}
		else if (!obj._is_a (id ()))
		{
			throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
		}
		else
		{
			_DiameterMIStub stub = new _DiameterMIStub ();
			// The stub takes over obj's delegate, so calls on the stub reach the same object that
			// obj refers to; the cast requires obj to be an ObjectImpl.
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ());
			return stub;
		}
	}
	
	public static final DiameterMI unchecked_narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DiameterMI)
		{
			return (DiameterMI)obj;
		}
		else
		{
			_DiameterMIStub stub = new _DiameterMIStub ();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ());
			return stub;
		}
	}
	
	private static final String _id = "IDL:net/jalnero/smgt/sysman/mi/DiameterMI:1.0";
}

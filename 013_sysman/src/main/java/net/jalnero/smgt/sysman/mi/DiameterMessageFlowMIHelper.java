/*
 * Converts DiameterMessageFlowMI references to and from Any values, marshalling streams and plain
 * CORBA object references. extract and read pass the object they get to narrow. narrow returns an
 * existing DiameterMessageFlowMI unchanged. Otherwise it checks the repository ID and puts the
 * reference's delegate into a new _DiameterMessageFlowMIStub. unchecked_narrow builds the same
 * stub without that check.
 */
package net.jalnero.smgt.sysman.mi;

public final class DiameterMessageFlowMIHelper
{
	
	public static final void insert (org.omg.CORBA.Any a, DiameterMessageFlowMI that)
	{
		a.insert_Object(that);
	}
	
	public static final DiameterMessageFlowMI extract (org.omg.CORBA.Any a)
	{
		return narrow (a.extract_Object ());
	}
	
	public static final org.omg.CORBA.TypeCode type ()
	{
		return org.omg.CORBA.ORB.init().create_interface_tc( "IDL:net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI:1.0", "DiameterMessageFlowMI" );
	}
	
	public static final String id ()
	{
		return _id;
	}
	
	public static final DiameterMessageFlowMI read (org.omg.CORBA.portable.InputStream istream)
	{
		return(narrow (istream.read_Object ()));
	}
	
	public static final void write (org.omg.CORBA.portable.OutputStream ostream, DiameterMessageFlowMI value)
	{
		ostream.write_Object (value);
	}
	
	/**
	 * A null argument matches neither instanceof test and throws BAD_PARAM, whereas the
	 * org.omg.CORBA.Object overload returns null.
	 */
	public static final DiameterMessageFlowMI narrow (Object obj)
	{
		if (obj instanceof DiameterMessageFlowMI)
		{
			return (DiameterMessageFlowMI)obj;
		}
		else if (obj instanceof org.omg.CORBA.Object)
		{
			return narrow ((org.omg.CORBA.Object)obj);
		}
		throw new org.omg.CORBA.BAD_PARAM ("Failed to narrow in helper");
	}
	
	/**
	 * The checks run in order: null gives null, an object that already has the interface is
	 * returned as is, a reference whose _is_a rejects this repository ID throws BAD_PARAM, and
	 * only then is a stub built.
	 */
	public static final DiameterMessageFlowMI narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DiameterMessageFlowMI)
		{
			return (DiameterMessageFlowMI)obj;
		}
		else if (!obj._is_a (id ()))
		{
			throw new org.omg.CORBA.BAD_PARAM ("Narrow failed");
		}
		else
		{
			_DiameterMessageFlowMIStub stub = new _DiameterMessageFlowMIStub ();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ());
			return stub;
		}
	}
	
	public static final DiameterMessageFlowMI unchecked_narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DiameterMessageFlowMI)
		{
			return (DiameterMessageFlowMI)obj;
		}
		else
		{
			_DiameterMessageFlowMIStub stub = new _DiameterMessageFlowMIStub ();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate ());
			return stub;
		}
	}
	
	private static final String _id = "IDL:net/jalnero/smgt/sysman/mi/DiameterMessageFlowMI:1.0";
}

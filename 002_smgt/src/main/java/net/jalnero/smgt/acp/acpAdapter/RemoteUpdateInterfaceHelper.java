/*
 * Converts object references to RemoteUpdateInterface. Reading, extracting and narrowing all end
 * in a plain cast when the object already implements the interface. Otherwise they return a stub
 * that shares the reference's delegate.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class RemoteUpdateInterfaceHelper
{

	public static void insert (org.omg.CORBA.Any any, RemoteUpdateInterface that)
	{
		any.insert_Object(that);
	}

	public static RemoteUpdateInterface extract(org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object());
	}

	public static org.omg.CORBA.TypeCode type ()
	{
		// Built anew on each call rather than cached.
		return org.omg.CORBA.ORB.init().create_interface_tc(id(),"RemoteUpdateInterface");
	}

	public static String id()
	{
		return "IDL:acpAdapter/RemoteUpdateInterface:1.0";
	}

	public static RemoteUpdateInterface read(org.omg.CORBA.portable.InputStream istream)
	{
		return(narrow(istream.read_Object()));
	}

	public static void write(org.omg.CORBA.portable.OutputStream ostream, RemoteUpdateInterface value)
	{
		ostream.write_Object((org.omg.CORBA.Object)value);
	}

	/**
	 * A null argument matches neither instanceof test and gets BAD_PARAM, unlike the
	 * org.omg.CORBA.Object overload, which returns null.
	 */
	public static RemoteUpdateInterface narrow (java.lang.Object obj)
	{
		if (obj instanceof RemoteUpdateInterface)
			return (RemoteUpdateInterface)obj;
		else
			if (obj instanceof org.omg.CORBA.Object)
			return narrow((org.omg.CORBA.Object)obj);

		throw new org.omg.CORBA.BAD_PARAM("Failed to narrow in helper");
	}

	public static RemoteUpdateInterface narrow (org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
			{
			return (RemoteUpdateInterface)obj;
			}
		catch (ClassCastException c)
			{
			// _is_a may contact the remote object to confirm the repository id; a mismatch ends in
			// BAD_PARAM.
			if (obj._is_a(id()))
				{
				_RemoteUpdateInterfaceStub stub;
				stub = new _RemoteUpdateInterfaceStub();
				// The stub shares the original reference's delegate, so its calls go to the same
				// remote object.
				stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
				return stub;
				}
			throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
			}
	}

	public static RemoteUpdateInterface unchecked_narrow(org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return null;
		try
			{
			return (RemoteUpdateInterface)obj;
			}
		catch (ClassCastException c)
			{
			// Skips the _is_a check that narrow makes and wraps any non-null reference in a stub.
			_RemoteUpdateInterfaceStub stub;
			stub = new _RemoteUpdateInterfaceStub();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
			return stub;
			}
	}

}

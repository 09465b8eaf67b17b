/*
 * Converts Backend object references for CORBA: read, extract and the narrow methods turn a
 * generic reference into a Backend, wrapping other references in a _BackendStub that shares their
 * delegate, while write and insert pass the reference on as it is.
 */
package net.jalnero.smgt.applmngt.be;


/**
 * Generated from IDL interface "Backend".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public abstract class BackendHelper
{
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		// The TypeCode is built lazily under the class lock, and the volatile field lets later
		// calls skip locking.
		if (_type == null)
		{
			synchronized(BackendHelper.class)
			{
				if (_type == null)
				{
					_type = org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/applmngt/be/Backend:1.0", "Backend");
				}
			}
		}
		return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.applmngt.be.Backend s)
	{
			any.insert_Object(s);
	}
	public static net.jalnero.smgt.applmngt.be.Backend extract(final org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object()) ;
	}
	public static String id()
	{
		return "IDL:net/jalnero/smgt/applmngt/be/Backend:1.0";
	}
	public static Backend read(final org.omg.CORBA.portable.InputStream in)
	{
		return narrow(in.read_Object(net.jalnero.smgt.applmngt.be._BackendStub.class));
	}
	public static void write(final org.omg.CORBA.portable.OutputStream _out, final net.jalnero.smgt.applmngt.be.Backend s)
	{
		_out.write_Object(s);
	}
	/**
	 * Null gives null and a Backend is returned as is; otherwise _is_a must confirm the repository
	 * id, or BAD_PARAM is thrown.
	 */
	public static net.jalnero.smgt.applmngt.be.Backend narrow(final org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof net.jalnero.smgt.applmngt.be.Backend)
		{
			return (net.jalnero.smgt.applmngt.be.Backend)obj;
		}
		else if (obj._is_a("IDL:net/jalnero/smgt/applmngt/be/Backend:1.0"))
		{
			net.jalnero.smgt.applmngt.be._BackendStub stub;
			stub = new net.jalnero.smgt.applmngt.be._BackendStub();
			// The stub reuses the original reference's delegate, so calls through it reach the
			// same object.
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
			return stub;
		}
		else
		{
			throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
		}
	}
	/**
	 * Like narrow but without the _is_a check: any non-null reference that is not already a
	 * Backend is wrapped.
	 */
	public static net.jalnero.smgt.applmngt.be.Backend unchecked_narrow(final org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof net.jalnero.smgt.applmngt.be.Backend)
		{
			return (net.jalnero.smgt.applmngt.be.Backend)obj;
		}
		else
		{
			net.jalnero.smgt.applmngt.be._BackendStub stub;
			stub = new net.jalnero.smgt.applmngt.be._BackendStub();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}
}

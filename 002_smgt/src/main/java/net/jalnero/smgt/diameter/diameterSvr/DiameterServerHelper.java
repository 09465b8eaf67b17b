/*
 * Converts between generic CORBA object references and the DiameterServer interface. References
 * from read and extract go through narrow, and outgoing ones are written or inserted as they are.
 * type() lazily caches an interface TypeCode whose repository id equals id().
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL interface "DiameterServer".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class DiameterServerHelper
{
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			synchronized(DiameterServerHelper.class)
			{
				if (_type == null)
				{
					// The TypeCode is built under the class lock and checked twice, so only one
					// TypeCode is stored even when several threads call type() together.
					_type = org.omg.CORBA.ORB.init().create_interface_tc("IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterServer:1.0", "DiameterServer");
				}
			}
		}
		return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.diameter.diameterSvr.DiameterServer s)
	{
			any.insert_Object(s);
	}
	public static net.jalnero.smgt.diameter.diameterSvr.DiameterServer extract(final org.omg.CORBA.Any any)
	{
		return narrow(any.extract_Object()) ;
	}
	public static String id()
	{
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterServer:1.0";
	}
	public static DiameterServer read(final org.omg.CORBA.portable.InputStream in)
	{
		// The stub class tells the stream what to create, and the result is narrowed again.
		return narrow(in.read_Object(net.jalnero.smgt.diameter.diameterSvr._DiameterServerStub.class));
	}
	public static void write(final org.omg.CORBA.portable.OutputStream _out, final net.jalnero.smgt.diameter.diameterSvr.DiameterServer s)
	{
		_out.write_Object(s);
	}
	/**
	 * Returns null for null and casts an object that already implements DiameterServer. Otherwise
	 * the reference is asked through _is_a whether it supports the DiameterServer id, and
	 * BAD_PARAM is thrown if it does not.
	 */
	public static net.jalnero.smgt.diameter.diameterSvr.DiameterServer narrow(final org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof net.jalnero.smgt.diameter.diameterSvr.DiameterServer)
		{
			return (net.jalnero.smgt.diameter.diameterSvr.DiameterServer)obj;
		}
		else if (obj._is_a("IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterServer:1.0"))
		{
			net.jalnero.smgt.diameter.diameterSvr._DiameterServerStub stub;
			stub = new net.jalnero.smgt.diameter.diameterSvr._DiameterServerStub();
			// The new stub takes over the delegate of obj, which must be an ObjectImpl, so calls
			// on the stub follow obj's binding.
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
			return stub;
		}
		else
		{
			throw new org.omg.CORBA.BAD_PARAM("Narrow failed");
		}
	}
	/**
	 * Same as narrow, but any non-null reference that is not a local instance is wrapped without
	 * asking its type.
	 */
	public static net.jalnero.smgt.diameter.diameterSvr.DiameterServer unchecked_narrow(final org.omg.CORBA.Object obj)
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof net.jalnero.smgt.diameter.diameterSvr.DiameterServer)
		{
			return (net.jalnero.smgt.diameter.diameterSvr.DiameterServer)obj;
		}
		else
		{
			net.jalnero.smgt.diameter.diameterSvr._DiameterServerStub stub;
			stub = new net.jalnero.smgt.diameter.diameterSvr._DiameterServerStub();
			stub._set_delegate(((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate());
			return stub;
		}
	}
}

/*
 * Converts ClientInfo structs to and from CORBA streams and Any values. type() builds the struct
 * TypeCode once and caches it. insert tags an Any with that TypeCode before writing, and extract
 * reads the struct back through read. Every path handles deviceName before hostName, so read,
 * write and the TypeCode must list the fields in the same order.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL struct "ClientInfo".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class ClientInfoHelper
{
	/**
	 * volatile lets callers of type() that skip the lock see a TypeCode that was fully built by
	 * the thread holding the lock.
	 */
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			synchronized(ClientInfoHelper.class)
			{
				if (_type == null)
				{
					_type = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.diameter.diameterSvr.ClientInfoHelper.id(),"ClientInfo",new org.omg.CORBA.StructMember[]{new org.omg.CORBA.StructMember("deviceName", org.omg.CORBA.ORB.init().create_string_tc(0), null),new org.omg.CORBA.StructMember("hostName", org.omg.CORBA.ORB.init().create_string_tc(0), null)});
				}
			}
		}
		return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.diameter.diameterSvr.ClientInfo s)
	{
		any.type(type());
		write( any.create_output_stream(),s);
	}

	public static net.jalnero.smgt.diameter.diameterSvr.ClientInfo extract (final org.omg.CORBA.Any any)
	{
		org.omg.CORBA.portable.InputStream in = any.create_input_stream();
		try
		{
			return read (in);
		}
		finally
		{
			try
			{
				// The stream is closed even when read throws. An IOException on close becomes a
				// RuntimeException, which replaces any exception thrown by read.
				in.close();
			}
			catch (java.io.IOException e)
			{
			throw new RuntimeException("Unexpected exception " + e.toString() );
			}
		}
	}

	public static String id()
	{
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/ClientInfo:1.0";
	}
	public static net.jalnero.smgt.diameter.diameterSvr.ClientInfo read (final org.omg.CORBA.portable.InputStream in)
	{
		net.jalnero.smgt.diameter.diameterSvr.ClientInfo result = new net.jalnero.smgt.diameter.diameterSvr.ClientInfo();
		result.deviceName=in.read_string();
		result.hostName=in.read_string();
		return result;
	}
	public static void write (final org.omg.CORBA.portable.OutputStream out, final net.jalnero.smgt.diameter.diameterSvr.ClientInfo s)
	{
		java.lang.String tmpResult2 = s.deviceName;
out.write_string( tmpResult2 );
		java.lang.String tmpResult3 = s.hostName;
out.write_string( tmpResult3 );
	}
}

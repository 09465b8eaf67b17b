/*
 * Marshals the UnknownDestination exception, which has no members: on the wire it is only its
 * repository id string. write sends id(), and read reads a string, refuses any other id with
 * MARSHAL, and builds the exception with that id as its message. insert and extract put the same
 * encoding in an Any. The server stub calls read when a reply's exception id matches this one.
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL exception "UnknownDestination".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class UnknownDestinationHelper
{
	/**
	 * Cached TypeCode, built once under the class lock; volatile makes the published value visible
	 * to threads that skip the lock.
	 */
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			synchronized(UnknownDestinationHelper.class)
			{
				if (_type == null)
				{
					// Empty member list, matching that write sends nothing beyond the id.
					_type = org.omg.CORBA.ORB.init().create_exception_tc(net.jalnero.smgt.diameter.diameterSvr.UnknownDestinationHelper.id(),"UnknownDestination",new org.omg.CORBA.StructMember[0]);
				}
			}
		}
		return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.diameter.diameterSvr.UnknownDestination s)
	{
		any.type(type());
		write( any.create_output_stream(),s);
	}

	public static net.jalnero.smgt.diameter.diameterSvr.UnknownDestination extract (final org.omg.CORBA.Any any)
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
				// Closes the stream on both the normal and the throwing path of read.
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
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/UnknownDestination:1.0";
	}
	public static net.jalnero.smgt.diameter.diameterSvr.UnknownDestination read (final org.omg.CORBA.portable.InputStream in)
	{
		String id = in.read_string();
		// For example, a stream carrying the UnknownMessageId id fails here with MARSHAL instead
		// of yielding an exception of the wrong type.
		if (!id.equals(id())) throw new org.omg.CORBA.MARSHAL("wrong id: " + id);
		final net.jalnero.smgt.diameter.diameterSvr.UnknownDestination result = new net.jalnero.smgt.diameter.diameterSvr.UnknownDestination(id);
		return result;
	}
	public static void write (final org.omg.CORBA.portable.OutputStream out, final net.jalnero.smgt.diameter.diameterSvr.UnknownDestination s)
	{
		// The instance passed in is ignored; every UnknownDestination encodes identically.
		out.write_string(id());
	}
}

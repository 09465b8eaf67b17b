/*
 * Converts OperationError to and from CORBA streams and Any values: write sends the repository id
 * and then the message string, read expects the same two strings, and insert and extract go
 * through write and read.
 */
package net.jalnero.smgt.applmngt;


/**
 * Generated from IDL exception "OperationError".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:01:54 AM
 */

public abstract class OperationErrorHelper
{
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		// Double-checked lazy build of the TypeCode; _type is volatile, so a thread that sees it
		// non-null sees it fully built.
		if (_type == null)
		{
			synchronized(OperationErrorHelper.class)
			{
				if (_type == null)
				{
					// An exception TypeCode with one member, message, as an unbounded string
					// (bound 0).
					_type = org.omg.CORBA.ORB.init().create_exception_tc(net.jalnero.smgt.applmngt.OperationErrorHelper.id(),"OperationError",new org.omg.CORBA.StructMember[]{new org.omg.CORBA.StructMember("message", org.omg.CORBA.ORB.init().create_string_tc(0), null)});
				}
			}
		}
		return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.applmngt.OperationError s)
	{
		any.type(type());
		write( any.create_output_stream(),s);
	}

	public static net.jalnero.smgt.applmngt.OperationError extract (final org.omg.CORBA.Any any)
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
				// A close failure becomes an unchecked exception, which replaces any exception
				// that read itself threw.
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
		return "IDL:net/jalnero/smgt/applmngt/OperationError:1.0";
	}
	public static net.jalnero.smgt.applmngt.OperationError read (final org.omg.CORBA.portable.InputStream in)
	{
		String id = in.read_string();
		// A different id raises MARSHAL; the id that was read becomes the exception's reason.
		if (!id.equals(id())) throw new org.omg.CORBA.MARSHAL("wrong id: " + id);
		java.lang.String x0;
		x0=in.read_string();
		final net.jalnero.smgt.applmngt.OperationError result = new net.jalnero.smgt.applmngt.OperationError(id, x0);
		return result;
	}
	public static void write (final org.omg.CORBA.portable.OutputStream out, final net.jalnero.smgt.applmngt.OperationError s)
	{
		out.write_string(id());
		java.lang.String tmpResult0 = s.message;
out.write_string( tmpResult0 );
	}
}

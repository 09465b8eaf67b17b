/*
 * Converts Message values to and from CORBA streams and Any containers, and describes their wire
 * layout as a TypeCode. write emits the four int fields as CORBA longs followed by the avps bytes
 * through OctetSeqHelper, and read consumes them in exactly that order, so the two must always
 * change together. insert and extract wrap the same write and read around an Any, with insert
 * first tagging the Any with type().
 */
package net.jalnero.smgt.diameter.diameterSvr;


/**
 * Generated from IDL struct "Message".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class MessageHelper
{
	/**
	 * Cached TypeCode shared by all callers; volatile so the double-checked build in type() hands
	 * a fully built value to other threads.
	 */
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			synchronized(MessageHelper.class)
			{
				if (_type == null)
				{
					// Member order here matches read and write; the avps member reuses the
					// OctetSeq alias id and name, so it describes the same sequence type as
					// OctetSeqHelper.type().
					_type = org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.diameter.diameterSvr.MessageHelper.id(),"Message",new org.omg.CORBA.StructMember[]{new org.omg.CORBA.StructMember("applicationId", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(3)), null),new org.omg.CORBA.StructMember("commandFlagsAndCode", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(3)), null),new org.omg.CORBA.StructMember("hopByHopId", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(3)), null),new org.omg.CORBA.StructMember("endToEndId", org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(3)), null),new org.omg.CORBA.StructMember("avps", org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.diameter.diameterSvr.OctetSeqHelper.id(), "OctetSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(10)))), null)});
				}
			}
		}
		return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.diameter.diameterSvr.Message s)
	{
		// The Any must carry this TypeCode before the value is written into its stream.
		any.type(type());
		write( any.create_output_stream(),s);
	}

	public static net.jalnero.smgt.diameter.diameterSvr.Message extract (final org.omg.CORBA.Any any)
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
				// Runs whether read returned or threw, so the input stream is released; an
				// IOException from close is rethrown unchecked.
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
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/Message:1.0";
	}
	public static net.jalnero.smgt.diameter.diameterSvr.Message read (final org.omg.CORBA.portable.InputStream in)
	{
		net.jalnero.smgt.diameter.diameterSvr.Message result = new net.jalnero.smgt.diameter.diameterSvr.Message();
		result.applicationId=in.read_long();
		result.commandFlagsAndCode=in.read_long();
		result.hopByHopId=in.read_long();
		result.endToEndId=in.read_long();
		// avps comes last as a length-prefixed byte run, so the four ints always occupy the first
		// sixteen bytes of the body.
		result.avps = net.jalnero.smgt.diameter.diameterSvr.OctetSeqHelper.read(in);
		return result;
	}
	public static void write (final org.omg.CORBA.portable.OutputStream out, final net.jalnero.smgt.diameter.diameterSvr.Message s)
	{
		out.write_long(s.applicationId);
		out.write_long(s.commandFlagsAndCode);
		out.write_long(s.hopByHopId);
		out.write_long(s.endToEndId);
		// A null avps fails here when OctetSeqHelper reads its length, after the four ints have
		// already been written.
		net.jalnero.smgt.diameter.diameterSvr.OctetSeqHelper.write(out,s.avps);
	}
}

/*
 * Encodes a byte array as a CORBA octet sequence: a long count followed by that many raw bytes.
 * read and write mirror each other, MessageHelper uses them for its avps field, and type()
 * describes the same alias as a TypeCode.
 */
package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL alias "OctetSeq".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class OctetSeqHelper
{
	private volatile static org.omg.CORBA.TypeCode _type;

	public static void insert (org.omg.CORBA.Any any, byte[] s)
	{
		any.type (type ());
		write (any.create_output_stream (), s);
	}

	public static byte[] extract (final org.omg.CORBA.Any any)
	{
		// An Any whose type kind is tk_null holds no value, so extraction stops with BAD_OPERATION
		// before any stream is read.
		if ( any.type().kind() == org.omg.CORBA.TCKind.tk_null)
		{
			throw new org.omg.CORBA.BAD_OPERATION ("Can't extract from Any with null type.");
		}
		return read (any.create_input_stream ());
	}

	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			synchronized(OctetSeqHelper.class)
			{
				if (_type == null)
				{
					_type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.diameter.diameterSvr.OctetSeqHelper.id(), "OctetSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(10))));
				}
			}
		}
		return _type;
	}

	public static String id()
	{
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/OctetSeq:1.0";
	}
	public static byte[] read (final org.omg.CORBA.portable.InputStream _in)
	{
		byte[] _result;
		int _l_result0 = _in.read_long();
		try
		{
			 // When the stream reports remaining bytes, a count larger than that is refused before
			 // allocating, e.g. count 5000 with 200 available throws MARSHAL; an available() of 0
			 // skips the check.
			 int x = _in.available();
			 if ( x > 0 && _l_result0 > x )
				{
					throw new org.omg.CORBA.MARSHAL("Sequence length too large. Only " + x + " available and trying to assign " + _l_result0);
				}
		}
		catch (java.io.IOException e)
		{
		}
		// A negative count read from the stream makes this allocation throw
		// NegativeArraySizeException.
		_result = new byte[_l_result0];
		_in.read_octet_array(_result,0,_l_result0);
		return _result;
	}

	public static void write (final org.omg.CORBA.portable.OutputStream _out, byte[] _s)
	{
		
		// The count written is the array length, so an empty array goes out as just the count 0.
		_out.write_long(_s.length);
		_out.write_octet_array(_s,0,_s.length);
	}
}

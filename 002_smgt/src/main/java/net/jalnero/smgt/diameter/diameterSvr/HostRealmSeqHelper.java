/*
 * Marshals HostRealm arrays as a 32-bit element count followed by each element in order, through
 * HostRealmHelper. type() caches an alias TypeCode over an unbounded sequence of HostRealm. insert
 * and extract move arrays into and out of Any values.
 */
package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL alias "HostRealmSeq".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class HostRealmSeqHelper
{
	private volatile static org.omg.CORBA.TypeCode _type;

	public static void insert (org.omg.CORBA.Any any, net.jalnero.smgt.diameter.diameterSvr.HostRealm[] s)
	{
		any.type (type ());
		write (any.create_output_stream (), s);
	}

	public static net.jalnero.smgt.diameter.diameterSvr.HostRealm[] extract (final org.omg.CORBA.Any any)
	{
		// An Any whose type is tk_null is refused before anything is read.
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
			synchronized(HostRealmSeqHelper.class)
			{
				if (_type == null)
				{
					// The HostRealm struct TypeCode is rebuilt inline here, so its members must
					// stay in step with HostRealmHelper.
					_type = org.omg.CORBA.ORB.init().create_alias_tc(net.jalnero.smgt.diameter.diameterSvr.HostRealmSeqHelper.id(), "HostRealmSeq",org.omg.CORBA.ORB.init().create_sequence_tc(0, org.omg.CORBA.ORB.init().create_struct_tc(net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.id(),"HostRealm",new org.omg.CORBA.StructMember[]{new org.omg.CORBA.StructMember("host", org.omg.CORBA.ORB.init().create_string_tc(0), null),new org.omg.CORBA.StructMember("realm", org.omg.CORBA.ORB.init().create_string_tc(0), null)})));
				}
			}
		}
		return _type;
	}

	public static String id()
	{
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/HostRealmSeq:1.0";
	}
	public static net.jalnero.smgt.diameter.diameterSvr.HostRealm[] read (final org.omg.CORBA.portable.InputStream _in)
	{
		net.jalnero.smgt.diameter.diameterSvr.HostRealm[] _result;
		int _l_result1 = _in.read_long();
		try
		{
			 // A length above the bytes the stream reports throws MARSHAL before any allocation;
			 // for example, a length of 1000 with 200 bytes available. When available() returns 0
			 // or throws IOException, the check is skipped.
			 int x = _in.available();
			 if ( x > 0 && _l_result1 > x )
				{
					throw new org.omg.CORBA.MARSHAL("Sequence length too large. Only " + x + " available and trying to assign " + _l_result1);
				}
		}
		catch (java.io.IOException e)
		{
		}
		// A negative length makes this allocation throw NegativeArraySizeException.
		_result = new net.jalnero.smgt.diameter.diameterSvr.HostRealm[_l_result1];
		for (int i=0;i<_result.length;i++)
		{
			_result[i]=net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.read(_in);
		}

		return _result;
	}

	public static void write (final org.omg.CORBA.portable.OutputStream _out, net.jalnero.smgt.diameter.diameterSvr.HostRealm[] _s)
	{
		
		// The count goes first so that read can size the array before reading the elements.
		_out.write_long(_s.length);
		for (int i=0; i<_s.length;i++)
		{
			net.jalnero.smgt.diameter.diameterSvr.HostRealmHelper.write(_out,_s[i]);
		}

	}
}

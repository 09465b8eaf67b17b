/*
 * Marshals DiameterClientId as a short discriminator followed by the chosen branch. read uses the
 * discriminator to pick ClientInfoHelper, JsrcInfoHelper or no payload, and stores the result
 * through the union's setters. write mirrors that choice through the tag-checked getters. type()
 * builds a union TypeCode with two members, labelled 0 and 1.
 */
package net.jalnero.smgt.diameter.diameterSvr;

/**
 * Generated from IDL union "DiameterClientId".
 *
 * @author JacORB IDL compiler V 3.9
 * @version generated at Dec 17, 2026, 4:00:48 AM
 */

public abstract class DiameterClientIdHelper
{
	private volatile static org.omg.CORBA.TypeCode _type;
	public static org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			synchronized(DiameterClientIdHelper.class)
			{
				if (_type == null)
				{
			// The second label gets a fresh Any rather than overwriting the one already held by
			// the first member.
			org.omg.CORBA.UnionMember[] members = new org.omg.CORBA.UnionMember[2];
			org.omg.CORBA.Any label_any;
			label_any = org.omg.CORBA.ORB.init().create_any ();
			label_any.insert_short ((short)(0));
			// Building this TypeCode also fills the ClientInfoHelper and JsrcInfoHelper TypeCode
			// caches.
			members[0] = new org.omg.CORBA.UnionMember ("client", label_any, net.jalnero.smgt.diameter.diameterSvr.ClientInfoHelper.type(),null);
			label_any = org.omg.CORBA.ORB.init().create_any ();
			label_any.insert_short ((short)(1));
			members[1] = new org.omg.CORBA.UnionMember ("jsrc", label_any, net.jalnero.smgt.diameter.diameterSvr.JsrcInfoHelper.type(),null);
			 _type = org.omg.CORBA.ORB.init().create_union_tc(id(),"DiameterClientId",org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(2)), members);
				}
			}
		}
			return _type;
	}

	public static void insert (final org.omg.CORBA.Any any, final net.jalnero.smgt.diameter.diameterSvr.DiameterClientId s)
	{
		any.type(type());
		write( any.create_output_stream(),s);
	}

	public static net.jalnero.smgt.diameter.diameterSvr.DiameterClientId extract (final org.omg.CORBA.Any any)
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
		return "IDL:net/jalnero/smgt/diameter/diameterSvr/DiameterClientId:1.0";
	}
	public static DiameterClientId read (org.omg.CORBA.portable.InputStream in)
	{
		DiameterClientId result = new DiameterClientId();
		// The discriminator comes first and decides how much more of the stream is read.
		short disc=in.read_short();
		switch (disc)
		{
			case 0:
			{
				net.jalnero.smgt.diameter.diameterSvr.ClientInfo _var;
				_var=net.jalnero.smgt.diameter.diameterSvr.ClientInfoHelper.read(in);
				result.client (_var);
				break;
			}
			case 1:
			{
				net.jalnero.smgt.diameter.diameterSvr.JsrcInfo _var;
				_var=net.jalnero.smgt.diameter.diameterSvr.JsrcInfoHelper.read(in);
				result.jsrc (_var);
				break;
			}
			default:
			{
				// Any other tag, such as 7, gives a union with no branch value and reads nothing
				// further. Tags 0 and 1 never reach this case, so __default cannot throw here.
				result.__default (disc);
				break;
			}
		}
		return result;
	}
	public static void write (org.omg.CORBA.portable.OutputStream out, DiameterClientId s)
	{
		out.write_short(s.discriminator ());
		// For tags other than 0 and 1, only the short is written, which matches the read side.
		switch (s.discriminator ())
		{
			case 0:
			{
				net.jalnero.smgt.diameter.diameterSvr.ClientInfoHelper.write(out,s.client ());
				break;
			}
			case 1:
			{
				net.jalnero.smgt.diameter.diameterSvr.JsrcInfoHelper.write(out,s.jsrc ());
				break;
			}
		}
	}
}

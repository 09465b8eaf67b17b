/*
 * Marshals FeatureNotInstalled to and from CORBA streams and Any values, and describes it with an
 * exception type code. The stream form is the repository id as a string followed by message as a
 * wide string, which matches the wstring member in the type code.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of exception "FeatureNotInstalled"
 */

public final class FeatureNotInstalledHelper
{
	public static final void insert (final org.omg.CORBA.Any any, final FeatureNotInstalled s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}
	
	public static final FeatureNotInstalled extract (final org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode _type = null;
	
	public static final org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			_type = org.omg.CORBA.ORB.init().create_exception_tc(
							"IDL:smgt.jalnero.net/sae/FeatureNotInstalled:1.0",
							"FeatureNotInstalled",
							new org.omg.CORBA.StructMember[]
							{
								new org.omg.CORBA.StructMember(
									"message",
									org.omg.CORBA.ORB.init().create_wstring_tc(0),
									null)
								}
							);
		}
		return _type;
	}

	public static final String id ()
	{
		return "IDL:smgt.jalnero.net/sae/FeatureNotInstalled:1.0";
	}

	public static final FeatureNotInstalled read (final org.omg.CORBA.portable.InputStream in)
	{
		FeatureNotInstalled result = new FeatureNotInstalled();
		// The leading id is consumed and compared before any field is read, so a stream holding a
		// different exception fails with MARSHAL instead of yielding misread fields.
		if(!in.read_string().equals(id())) throw new org.omg.CORBA.MARSHAL("wrong id");
		result.message = in.read_wstring();
		return result;
	}
	
	public static final void write (final org.omg.CORBA.portable.OutputStream out, final FeatureNotInstalled s)
	{
		out.write_string(id());
		out.write_wstring(s.message);
	}
}

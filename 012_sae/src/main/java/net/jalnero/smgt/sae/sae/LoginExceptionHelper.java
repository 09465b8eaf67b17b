/*
 * Marshals LoginException for CORBA streams and Any values. The stream form is the repository id,
 * then currentIp and loginName as narrow strings, then message as a wide string, which matches the
 * exception type code built in type. read, write and the type code must list the fields in the
 * same order with the same string kinds.
 */
package net.jalnero.smgt.sae.sae;

/**
 *	Generated from IDL definition of exception "LoginException"
 */

public final class LoginExceptionHelper
{
	public static final void insert (final org.omg.CORBA.Any any, final LoginException s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}
	
	public static final LoginException extract (final org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode _type = null;
	
	public static final org.omg.CORBA.TypeCode type ()
	{
		if (_type == null)
		{
			_type = org.omg.CORBA.ORB.init().create_exception_tc(
							"IDL:smgt.jalnero.net/sae/LoginException:1.0",
							"LoginException",
							new org.omg.CORBA.StructMember[]
							{
								new org.omg.CORBA.StructMember(
									"currentIp",
									org.omg.CORBA.ORB.init().create_string_tc(0),
									null)
								,
								new org.omg.CORBA.StructMember(
									"loginName",
									org.omg.CORBA.ORB.init().create_string_tc(0),
									null)
								,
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
		return "IDL:smgt.jalnero.net/sae/LoginException:1.0";
	}

	public static final LoginException read (final org.omg.CORBA.portable.InputStream in)
	{
		LoginException result = new LoginException();
		// The id is checked first; a different id raises MARSHAL before any field is read, so the
		// body of a mismatched exception is not decoded.
		if(!in.read_string().equals(id())) throw new org.omg.CORBA.MARSHAL("wrong id");
		result.currentIp = in.read_string();
		result.loginName = in.read_string();
		result.message = in.read_wstring();
		return result;
	}
	
	public static final void write (final org.omg.CORBA.portable.OutputStream out, final LoginException s)
	{
		// Writing the id first puts it where read expects to find and compare it.
		out.write_string(id());
		out.write_string(s.currentIp);
		out.write_string(s.loginName);
		out.write_wstring(s.message);
	}
}

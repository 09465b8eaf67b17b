/*
 * Marshals RemoteUpdateType values and describes them to the ORB. Each value travels as a single
 * CORBA long holding its code, and reading maps it back through from_int. The enum type code is
 * built on first use and cached, and insert and extract reuse read and write to move values
 * through an Any.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class RemoteUpdateTypeHelper
{


	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static final org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			// The member names must be in code order, because position 0 in the enum type code
			// names code 0 and position 1 names code 1.
			__typeCode = org.omg.CORBA.ORB.init().create_enum_tc(
					id(), "RemoteUpdateType", new String[]{ "PE_USER", "PE_CONGESTIONPOINT" });
		}
		return __typeCode;
	}
	public static final void insert(org.omg.CORBA.Any any, RemoteUpdateType value)
	{
		// The type is set first so the Any is tagged as this enum before its contents are written.
		any.type(type());
		write(any.create_output_stream(), value);
	}
	public static final RemoteUpdateType extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final String id()
	{
		return "IDL:acpAdapter/RemoteUpdateType:1.0";
	}
	public static final RemoteUpdateType read(org.omg.CORBA.portable.InputStream in) 
	{
		// An incoming value outside 0 and 1 makes from_int throw BAD_PARAM instead of returning
		// null.
		int $result = in.read_long();
		return RemoteUpdateType.from_int($result);
	}
	public static final void write(org.omg.CORBA.portable.OutputStream out, RemoteUpdateType s)
	{
		out.write_long(s.value());
	}
}

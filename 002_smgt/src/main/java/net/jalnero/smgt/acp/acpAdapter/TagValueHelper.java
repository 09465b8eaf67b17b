/*
 * Marshals TagValue structs as the tag followed by the value, delegating each field to its own
 * helper. The struct type code is built once from the two member type codes and cached. insert and
 * extract move a TagValue through an Any by reusing write and read.
 */
package net.jalnero.smgt.acp.acpAdapter;

public final class TagValueHelper
{


	private static org.omg.CORBA.TypeCode __typeCode = null;
	public static final org.omg.CORBA.TypeCode type()
	{
		if (__typeCode == null)
		{
			// Member order here must match the order used in read and write: tag first, then
			// value.
			org.omg.CORBA.StructMember[] _members = new org.omg.CORBA.StructMember[2];
			org.omg.CORBA.TypeCode _tcOf_members0 = null;
			_tcOf_members0 = net.jalnero.smgt.acp.acpAdapter.RemoteUpdateAttributeHelper.type();
			_members[0] = new org.omg.CORBA.StructMember(
					"tag",
					_tcOf_members0,
					null);
			org.omg.CORBA.TypeCode _tcOf_members1 = null;
			_tcOf_members1 = net.jalnero.smgt.acp.acpAdapter.AttributeUnionHelper.type();
			_members[1] = new org.omg.CORBA.StructMember(
					"value",
					_tcOf_members1,
					null);

			// The struct is registered under the id from id(), so its type code and the repository
			// id always agree.
			__typeCode = org.omg.CORBA.ORB.init().create_struct_tc(
					net.jalnero.smgt.acp.acpAdapter.TagValueHelper.id(),
					"TagValue",
					_members
					);
		}
		return __typeCode;
	}
	public static final void insert(org.omg.CORBA.Any any, net.jalnero.smgt.acp.acpAdapter.TagValue s)
	{
		any.type(type());
		write(any.create_output_stream(), s);
	}
	public static final net.jalnero.smgt.acp.acpAdapter.TagValue extract(org.omg.CORBA.Any any)
	{
		return read(any.create_input_stream());
	}

	public static final String id()
	{
		return "IDL:acpAdapter/TagValue:1.0";
	}
	public static final net.jalnero.smgt.acp.acpAdapter.TagValue read(org.omg.CORBA.portable.InputStream in) 
	{
		// Builds a new object on each call, filling its fields in the same order that write emits
		// them.
		net.jalnero.smgt.acp.acpAdapter.TagValue result = new net.jalnero.smgt.acp.acpAdapter.TagValue();
		result.tag = net.jalnero.smgt.acp.acpAdapter.RemoteUpdateAttributeHelper.read(in);
		result.value = net.jalnero.smgt.acp.acpAdapter.AttributeUnionHelper.read(in);
		return result;
	}
	public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.acp.acpAdapter.TagValue s)
	{
		// Fields are written with no names or markers, so a receiver that reads them in a
		// different order gets misaligned data.
		net.jalnero.smgt.acp.acpAdapter.RemoteUpdateAttributeHelper.write(out,s.tag);
		net.jalnero.smgt.acp.acpAdapter.AttributeUnionHelper.write(out,s.value);
	}
}

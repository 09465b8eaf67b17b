/*
 * Converts AttributeUnion to and from CORBA streams and Any values. write sends the discriminator
 * enum first and then only the member it selects. read follows the same order, creating a new
 * union and filling it through the matching setter. The union TypeCode is built on the first
 * type() call from five members, each labelled by an Any holding its discriminator constant, and
 * is reused after that. Opaque bytes travel as a length followed by the octets.
 */
package net.jalnero.smgt.acp.acpAdapter;

final public class AttributeUnionHelper
	{
	/**
	 * Cached union TypeCode; null until type() first runs.
	 */
	private static org.omg.CORBA.TypeCode _type = null;
	public static void insert(org.omg.CORBA.Any any, AttributeUnion that)
		{
		any.type(type());
		write(any.create_output_stream(), that);
		}

	public static AttributeUnion extract(org.omg.CORBA.Any any)
		{
		return read(any.create_input_stream());
		}

	public static org.omg.CORBA.TypeCode type()
		{
		if (_type == null)
			{
			// Members sit in the array in reverse of the discriminator order, opaqueVal at index 0
			// up to longLongVal at index 4.
			org.omg.CORBA.UnionMember[] tmpmembers = new org.omg.CORBA.UnionMember[5];

			org.omg.CORBA.Any tmpany_0 = org.omg.CORBA.ORB.init().create_any();
			RemoteUpdateAttributeTypeHelper.insert(tmpany_0, RemoteUpdateAttributeType.PAT_LONG_LONG);
			tmpmembers[4] = new org.omg.CORBA.UnionMember("longLongVal", tmpany_0, 
				org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(23)), null);


			org.omg.CORBA.Any tmpany_1 = org.omg.CORBA.ORB.init().create_any();
			RemoteUpdateAttributeTypeHelper.insert(tmpany_1, RemoteUpdateAttributeType.PAT_STRING);
			tmpmembers[3] = new org.omg.CORBA.UnionMember("stringVal", tmpany_1, 
				org.omg.CORBA.ORB.init().create_string_tc(0), null);

			org.omg.CORBA.Any tmpany_2 = org.omg.CORBA.ORB.init().create_any();
			RemoteUpdateAttributeTypeHelper.insert(tmpany_2, RemoteUpdateAttributeType.PAT_STATE);
			tmpmembers[2] = new org.omg.CORBA.UnionMember("congestionPointStateVal", tmpany_2, 
				CongestionPointStateHelper.type(), null);

			org.omg.CORBA.Any tmpany_3 = org.omg.CORBA.ORB.init().create_any();
			RemoteUpdateAttributeTypeHelper.insert(tmpany_3, RemoteUpdateAttributeType.PAT_LONG);
			tmpmembers[1] = new org.omg.CORBA.UnionMember("longVal", tmpany_3, 
				org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(5)), null);

			org.omg.CORBA.Any tmpany_4 = org.omg.CORBA.ORB.init().create_any();
			RemoteUpdateAttributeTypeHelper.insert(tmpany_4, RemoteUpdateAttributeType.PAT_OPAQUE);
			tmpmembers[0] = new org.omg.CORBA.UnionMember("opaqueVal", tmpany_4, 
				org.omg.CORBA.ORB.init().create_sequence_tc(0, 
				org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.from_int(10))), null);

			// The discriminator TypeCode comes from RemoteUpdateAttributeTypeHelper, so every
			// member label must be a value of that enum.
			_type = org.omg.CORBA.ORB.init().create_union_tc(id(), "AttributeUnion",
				RemoteUpdateAttributeTypeHelper.type(), tmpmembers);
			}
		return _type;
		}

	public static String id()
		{
		return "IDL:acpAdapter/AttributeUnion:1.0";
		}

	public static AttributeUnion read(org.omg.CORBA.portable.InputStream _in)
		{
		AttributeUnion _uval = new AttributeUnion();
		// An unknown discriminator number makes from_int throw BAD_PARAM before the switch is
		// reached, so no case is missing here.
		switch (RemoteUpdateAttributeTypeHelper.read(_in).value())
			{
			case RemoteUpdateAttributeType._PAT_LONG_LONG:
			    _uval.longLongVal(_in.read_longlong());
			    break;
			case RemoteUpdateAttributeType._PAT_LONG:
			    _uval.longVal(_in.read_ulong());
			    break;
			case RemoteUpdateAttributeType._PAT_STRING:
			    _uval.stringVal(_in.read_string());
			    break;
			case RemoteUpdateAttributeType._PAT_STATE:
			    _uval.congestionPointStateVal(CongestionPointStateHelper.read(_in));
			    break;
			case RemoteUpdateAttributeType._PAT_OPAQUE:
			    {
			    // The element count is read as a signed long, and readOctets rejects a negative
			    // count with MARSHAL.
			    _uval.opaqueVal(readOctets(_in, _in.read_long()));
			    }
			    break;
			}
		return _uval;
		}

	private static byte[] readOctets(org.omg.CORBA.portable.InputStream _in, int length)
		{
		// Allocates at most 8192 bytes up front and grows toward length only as earlier chunks
		// fill, doubling each time, so a large count does not allocate its full size before the
		// data arrives. For length 20000 it reads 8192, grows to 16384 and reads 8192 more, then
		// grows to 20000 and reads 3808. Length 0 returns an empty array.
		if (length < 0)
			throw new org.omg.CORBA.MARSHAL();
		byte[] buf = new byte[Math.min(length, 8192)];
		int off = 0;
		while (true)
			{
			_in.read_octet_array(buf, off, buf.length - off);
			off = buf.length;
			if (off >= length)
				return buf;
			buf = java.util.Arrays.copyOf(buf, (int) Math.min((long) length, 2L * buf.length));
			}
		}

	public static void write(org.omg.CORBA.portable.OutputStream _out, AttributeUnion _uval)
		{
		// Throws if no setter has run, since the discriminator is then still null.
		RemoteUpdateAttributeTypeHelper.write(_out, _uval.discriminator());
		switch (_uval.discriminator().value())
			{ 
			case RemoteUpdateAttributeType._PAT_LONG_LONG:
			    _out.write_longlong(_uval.longLongVal());
			    break;
			case RemoteUpdateAttributeType._PAT_LONG:
			    _out.write_ulong(_uval.longVal());
			    break;
			case RemoteUpdateAttributeType._PAT_STRING:
			    _out.write_string(_uval.stringVal());
			    break;
			case RemoteUpdateAttributeType._PAT_STATE:
			    CongestionPointStateHelper.write(_out, _uval.congestionPointStateVal());
			    break;
			case RemoteUpdateAttributeType._PAT_OPAQUE:
			    {
			    _out.write_long(_uval.opaqueVal().length);
			    _out.write_octet_array(_uval.opaqueVal(), 0, _uval.opaqueVal().length);
			    }
			    break;
			}
		}
	}

/*
 * Marshals ReadResult as a CORBA struct. Its four members are written and read in declaration
 * order, each through its own sequence helper, so read, write and the TypeCode member list must
 * change together. type() builds the struct TypeCode once from the member helpers' TypeCodes and
 * caches it. insert and extract route through write and read.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ReadResultHelper {

	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type() {
		if (_type == null) {
			// subscription and service share the AttrSeqSeq TypeCode, while attributes uses the
			// single-level AttrSeq.
			_type = ORB.init().create_struct_tc(id(), "ReadResult", new StructMember[]{
						new StructMember("result", IdxPairSeqHelper.type(), null),
						new StructMember("subscription", AttrSeqSeqHelper.type(), null),
						new StructMember("service", AttrSeqSeqHelper.type(), null),
						new StructMember("attributes", AttrSeqHelper.type(), null)
					});
		}
		return _type;
	}

	public static final void insert(Any a, ReadResult that) {
		a.type(type());
		OutputStream out = a.create_output_stream();
		write(out, that);
	}

	public static final ReadResult extract(Any a) {
		return read(a.create_input_stream());
	}

	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/ReadResult:1.0";
	}

	public static final ReadResult read(InputStream istream) {
		// Structs carry no repository id on the wire, so unlike the exception helpers there is no
		// id to check. Field order alone keeps the stream aligned.
		ReadResult that = new ReadResult();
		that.result = IdxPairSeqHelper.read(istream);
		that.subscription = AttrSeqSeqHelper.read(istream);
		that.service = AttrSeqSeqHelper.read(istream);
		that.attributes = AttrSeqHelper.read(istream);
		return that;
	}

	public static final void write(OutputStream ostream, ReadResult aValue) {
		IdxPairSeqHelper.write(ostream, aValue.result);
		AttrSeqSeqHelper.write(ostream, aValue.subscription);
		AttrSeqSeqHelper.write(ostream, aValue.service);
		AttrSeqHelper.write(ostream, aValue.attributes);
	}
	
}

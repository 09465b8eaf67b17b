/*
 * Marshals Registration arrays as RegistrationSeq, an alias of an unbounded sequence of
 * Registration. On the wire this is a long element count followed by each element through
 * RegistrationHelper. insert and extract wrap write and read on an Any's streams, and the alias
 * TypeCode is built once and cached.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RegistrationSeqHelper {

	public static final void insert(Any any, Registration[] val) {
		any.type(type());
		OutputStream out = any.create_output_stream();
		write(out, val);
	}

	public static final Registration[] extract(Any any) {
		return read(any.create_input_stream());
	}

	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type() {
		if (_type == null) {
			_type = ORB.init().create_alias_tc(id(), "RegistrationSeq", ORB.init().create_sequence_tc(0, RegistrationHelper.type()));
		}
		return _type;
	}

	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/RegistrationSeq:1.0";
	}

	public static final Registration[] read(InputStream istream) {
		Registration[] aValue;
		// The count is taken straight from the stream. For example, 2 allocates two slots and
		// reads two Registration records in order, while a negative count makes the array
		// allocation throw NegativeArraySizeException.
		int length = istream.read_long();
		aValue = new Registration[length];
		for (int i = 0; i < aValue.length; ++i) {
			aValue[i] = RegistrationHelper.read(istream);
		}
		return aValue;
	}

	public static final void write(OutputStream ostream, Registration[] aValue) {
		// An empty array writes only the count 0. A null array throws NullPointerException here,
		// before anything reaches the stream.
		int length = aValue.length;
		ostream.write_long(length);
		for (int i = 0; i < length; ++i) {
			RegistrationHelper.write(ostream, aValue[i]);
		}
	}
}

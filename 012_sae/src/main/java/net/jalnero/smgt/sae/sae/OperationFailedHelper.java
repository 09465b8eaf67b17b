/*
 * Marshals OperationFailed to and from CORBA streams and Any values, and builds its TypeCode. On
 * the wire the exception is its repository id as a narrow string, followed by message as a wide
 * string. read and write must keep this order, and insert and extract reuse them.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OperationFailedHelper {

	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type() {
		// The exception TypeCode, with one unbounded wide-string member, is built from the
		// singleton ORB on first use and cached in _type.
		if (_type == null) {
			_type = ORB.init().create_exception_tc(OperationFailedHelper.id(), "OperationFailed", new StructMember[]{
						new StructMember("message", ORB.init().create_wstring_tc(0), null)
					});
		}
		return _type;
	}

	public static final void insert(Any a, OperationFailed that) {
		a.type(type());
		OutputStream out = a.create_output_stream();
		write(out, that);
	}

	public static final OperationFailed extract(Any a) {
		return read(a.create_input_stream());
	}

	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/OperationFailed:1.0";
	}

	public static final OperationFailed read(InputStream istream) {
		OperationFailed that = new OperationFailed();
		// If the leading id does not match id(), read throws MARSHAL before reading message.
		if ( ! istream.read_string().equals(id())) {
			throw new MARSHAL("wrong id");
		}
		that.message = istream.read_wstring();
		return that;
	}

	public static final void write(OutputStream ostream, OperationFailed aValue) {
		ostream.write_string(id());
		ostream.write_wstring(aValue.message);
	}
	
}

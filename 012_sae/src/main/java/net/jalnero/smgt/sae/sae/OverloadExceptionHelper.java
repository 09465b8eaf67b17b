/*
 * Marshals OverloadException to and from CORBA streams and Any values, and builds its TypeCode. On
 * the wire the exception is its repository id as a narrow string, followed by message as a wide
 * string. read and write must keep this order, and insert and extract go through them.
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
public final class OverloadExceptionHelper {

	private static org.omg.CORBA.TypeCode _type = null;

	public static final org.omg.CORBA.TypeCode type() {
		// Built from the singleton ORB on first call and cached in _type. The message member is an
		// unbounded wide string (bound 0).
		if (_type == null) {
			_type = ORB.init().create_exception_tc(OverloadExceptionHelper.id(), "OverloadException", new StructMember[]{
						new StructMember("message", ORB.init().create_wstring_tc(0), null)
					});
		}
		return _type;
	}

	public static final void insert(Any a, OverloadException that) {
		a.type(type());
		OutputStream out = a.create_output_stream();
		write(out, that);
	}

	public static final OverloadException extract(Any a) {
		return read(a.create_input_stream());
	}

	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/OverloadException:1.0";
	}

	public static final OverloadException read(InputStream istream) {
		OverloadException that = new OverloadException();
		// An id other than this exception's own aborts with MARSHAL, so the message is read only
		// for a matching id.
		if ( ! istream.read_string().equals(id())) {
			throw new MARSHAL("wrong id");
		}
		that.message = istream.read_wstring();
		return that;
	}

	public static final void write(OutputStream ostream, OverloadException aValue) {
		ostream.write_string(id());
		ostream.write_wstring(aValue.message);
	}
	
}

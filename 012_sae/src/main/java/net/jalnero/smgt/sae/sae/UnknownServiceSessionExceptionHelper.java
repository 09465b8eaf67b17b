package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.UnknownServiceSessionException.
 */
public final class UnknownServiceSessionExceptionHelper {

	/**
	 * Type for UnknownServiceSessionException.
	 */
	private static TypeCode _type = null;

	/**
	 * Initializes the type for a
	 * net.jalnero.smgt.sae.sae.UnknownServiceSessionException.
	 * 
	 * @return type for the net.jalnero.smgt.sae.sae.UnknownServiceSessionException.
	 */
	public static final TypeCode type() {
		// Cached after the first call. This is an exception TypeCode with three wide-string
		// members, listed in the same order as read and write use.
		if (_type == null) {
			_type = ORB
					.init()
					.create_exception_tc(
							id(),
							"UnknownServiceSessionException",
							new StructMember[] {
									new StructMember(
											"serviceName",
											ORB.init().create_wstring_tc(0),
											null),
									new StructMember(
											"sessionName",
											ORB.init().create_wstring_tc(0),
											null),
									new StructMember(
											"message",
											ORB.init().create_wstring_tc(0),
											null) });
		}
		return _type;
	}

	/**
	 * Inserts a net.jalnero.smgt.sae.sae.UnknownServiceSessionException object into
	 * an Any.
	 * 
	 * @param any
	 *            the Any
	 * @param val
	 *            the net.jalnero.smgt.sae.sae.UnknownServiceSessionException object
	 */
	public static final void insert(Any any,
			UnknownServiceSessionException val) {
		any.type(type());
		write(any.create_output_stream(), val);
	}
	
	/**
	 * Reads a net.jalnero.smgt.sae.sae.UnknownServiceSessionException object from
	 * an Any.
	 * 
	 * @param any
	 *            the Any
	 * @return the net.jalnero.smgt.sae.sae.UnknownServiceSessionException object
	 */
	public static final UnknownServiceSessionException extract(Any any) {
		return read(any.create_input_stream());
	}
	
	/**
	 * returns the type id.
	 * 
	 * @return the type id
	 */
	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/UnknownServiceSessionException:1.0";
	}

	/**
	 * Reads the contents of a
	 * net.jalnero.smgt.sae.sae.UnknownServiceSessionException object from an
	 * InputStream.
	 * 
	 * @param in
	 *            the InputStream
	 * @return the net.jalnero.smgt.sae.sae.UnknownServiceSessionException object
	 */
	public static final UnknownServiceSessionException read(InputStream in) {
		UnknownServiceSessionException out = new UnknownServiceSessionException();
		// The repository id comes before the fields. A mismatch throws MARSHAL, and the partly
		// built exception is dropped.
		if (!in.read_string().equals(id())) {
			throw new MARSHAL("wrong id");
		}
		// Three wide strings follow in the order serviceName, sessionName, message. Swapping the
		// first two would go unnoticed, since both share a type.
		out.serviceName = in.read_wstring();
		out.sessionName = in.read_wstring();
		out.message = in.read_wstring();
		return out;
	}

	/**
	 * Writes a net.jalnero.smgt.sae.sae.UnknownServiceSessionException object to an
	 * OutputStream.
	 * 
	 * @param out
	 *            the OutputStream
	 * @param val
	 *            the net.jalnero.smgt.sae.sae.UnknownServiceSessionException object
	 */
	public static final void write(OutputStream out, UnknownServiceSessionException val) {
		// The id is written first as a plain string, the form that read checks with equals.
		out.write_string(id());
		out.write_wstring(val.serviceName);
		out.write_wstring(val.sessionName);
		out.write_wstring(val.message);
	}

}

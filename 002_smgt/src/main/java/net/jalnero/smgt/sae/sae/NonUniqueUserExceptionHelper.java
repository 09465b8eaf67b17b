package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.NonUniqueUserException.
 */
public final class NonUniqueUserExceptionHelper {
	/**
	 * Type for NonUniqueUserException.
	 */
	private static TypeCode _type = null;

	/**
	 * Initializes the type for a net.jalnero.smgt.sae.sae.NonUniqueUserException.
	 * 
	 * @return type for the net.jalnero.smgt.sae.sae.NonUniqueUserException.
	 */
	public static final TypeCode type() {
		// Cached after the first call. This is an exception TypeCode with two wide-string members,
		// userId then message.
		if (_type == null) {
			_type = ORB
					.init()
					.create_exception_tc(
							id(),
							"NonUniqueUserException",
							new StructMember[] {
									new StructMember(
											"userId",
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
	 * Inserts a net.jalnero.smgt.sae.sae.NonUniqueUserException object into an Any.
	 * 
	 * @param any
	 *            the Any
	 * @param val
	 *            the net.jalnero.smgt.sae.sae.NonUniqueUserException object
	 */
	public static final void insert(Any any, NonUniqueUserException val) {
		any.type(type());
		write(any.create_output_stream(), val);
	}

	/**
	 * Reads a net.jalnero.smgt.sae.sae.NonUniqueUserException object from an Any.
	 * 
	 * @param any
	 *            the Any
	 * @return the net.jalnero.smgt.sae.sae.NonUniqueUserException object
	 */
	public static final NonUniqueUserException extract(Any any) {
		return read(any.create_input_stream());
	}

	/**
	 * returns the type id.
	 * 
	 * @return the type id
	 */
	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/NonUniqueUserException:1.0";
	}

	/**
	 * Reads the contents of a net.jalnero.smgt.sae.sae.NonUniqueUserException object
	 * from an InputStream.
	 * 
	 * @param in
	 *            the InputStream
	 * @return the net.jalnero.smgt.sae.sae.NonUniqueUserException object
	 */
	public static final NonUniqueUserException read(InputStream in) {
		NonUniqueUserException out = new NonUniqueUserException();
		// The id leads the stream as a plain string, and a mismatch throws MARSHAL before userId
		// is read.
		if (!in.read_string().equals(id())) {
			throw new MARSHAL("wrong id");
		}
		out.userId = in.read_wstring();
		out.message = in.read_wstring();
		return out;
	}

	/**
	 * Writes a net.jalnero.smgt.sae.sae.NonUniqueUserException object to an
	 * OutputStream.
	 * 
	 * @param out
	 *            the OutputStream
	 * @param val
	 *            the net.jalnero.smgt.sae.sae.NonUniqueUserException object
	 */
	public static final void write(OutputStream out, NonUniqueUserException val) {
		// This uses the same order as read: id, userId, message.
		out.write_string(id());
		out.write_wstring(val.userId);
		out.write_wstring(val.message);
	}
}

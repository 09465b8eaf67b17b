package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.UnknownSubscriptionException.
 */
public final class UnknownSubscriptionExceptionHelper {
	/**
	 * Type for UnknownSubscriptionException.
	 */
	private static TypeCode _type = null;

	/**
	 * Initializes the type for a net.jalnero.smgt.sae.sae.UnknownSubscriptionException.
	 * 
	 * @return type for the net.jalnero.smgt.sae.sae.UnknownSubscriptionException.
	 */
	public static final TypeCode type() {
		// Cached after the first call. This is an exception TypeCode with the wide-string members
		// subscriptionName and message.
		if (_type == null) {
			_type = ORB
					.init()
					.create_exception_tc(
							id(),
							"UnknownSubscriptionException",
							new StructMember[] {
									new StructMember(
											"subscriptionName",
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
	 * Inserts a net.jalnero.smgt.sae.sae.UnknownSubscriptionException object into
	 * an Any.
	 * 
	 * @param any
	 *            the Any
	 * @param val
	 *            the net.jalnero.smgt.sae.sae.UnknownSubscriptionException object
	 */
	public static final void insert(Any any, UnknownSubscriptionException val) {
		any.type(type());
		write(any.create_output_stream(), val);
	}

	/**
	 * Reads a net.jalnero.smgt.sae.sae.UnknownSubscriptionException object from an
	 * Any.
	 * 
	 * @param any
	 *            the Any
	 * @return the net.jalnero.smgt.sae.sae.UnknownSubscriptionException object
	 */
	public static final UnknownSubscriptionException extract(Any any) {
		return read(any.create_input_stream());
	}

	/**
	 * returns the type id.
	 * 
	 * @return the type id
	 */
	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/UnknownSubscriptionException:1.0";
	}

	/**
	 * Reads the contents of a
	 * net.jalnero.smgt.sae.sae.UnknownSubscriptionException object from an
	 * InputStream.
	 * 
	 * @param in
	 *            the InputStream
	 * @return the net.jalnero.smgt.sae.sae.UnknownSubscriptionException object
	 */
	public static final UnknownSubscriptionException read(InputStream in) {
		UnknownSubscriptionException out = new UnknownSubscriptionException();
		// read_string consumes the repository id. Anything other than id() throws MARSHAL, and no
		// field is read.
		if (!in.read_string().equals(id())) {
			throw new MARSHAL("wrong id");
		}
		out.subscriptionName = in.read_wstring();
		out.message = in.read_wstring();
		return out;
	}

	/**
	 * Writes a net.jalnero.smgt.sae.sae.UnknownSubscriptionException object to an
	 * OutputStream.
	 * 
	 * @param out
	 *            the OutputStream
	 * @param val
	 *            the net.jalnero.smgt.sae.sae.UnknownSubscriptionException object
	 */
	public static final void write(OutputStream out, UnknownSubscriptionException val) {
		// The order id, subscriptionName, message must match read. The id is a plain string, while
		// the fields are wide strings.
		out.write_string(id());
		out.write_wstring(val.subscriptionName);
		out.write_wstring(val.message);
	}
}

package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper class for net.jalnero.smgt.sae.sae.UnknownServiceException.
 */
public final class UnknownServiceExceptionHelper
{
	/**
	 * Type for UnknownServiceException.
	 */
	private static TypeCode _type = null;

	/**
	 * Initializes the type for a net.jalnero.smgt.sae.sae.UnknownServiceException.
	 * @return type for the net.jalnero.smgt.sae.sae.UnknownServiceException.
	 */
	public static final TypeCode type() {
		// Cached after the first call. This is an exception TypeCode whose members are wide
		// strings, matching read_wstring and write_wstring.
		if (_type == null) {
			_type = ORB
					.init()
					.create_exception_tc(
							id(),
							"UnknownServiceException",
							new StructMember[] {
									new StructMember(
											"serviceName",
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
	 * Inserts a net.jalnero.smgt.sae.sae.UnknownServiceException object into an Any.
	 * @param any the Any
	 * @param val the net.jalnero.smgt.sae.sae.UnknownServiceException object
	 */
	public static final void insert(Any any, UnknownServiceException val) {
		any.type(type());
		write(any.create_output_stream(), val);
	}

	/**
	 * Reads a net.jalnero.smgt.sae.sae.UnknownServiceException object from an Any.
	 * @param any the Any
	 * @return the net.jalnero.smgt.sae.sae.UnknownServiceException object
	 */
	public static final UnknownServiceException extract(Any any) {
		return read(any.create_input_stream());
	}

	/**
     * returns the type id.
     * @return the type id
     */
	public static final String id() {
		return "IDL:smgt.jalnero.net/sae/UnknownServiceException:1.0";
	}

	/**
	 * Reads the contents of a net.jalnero.smgt.sae.sae.UnknownServiceException object from an InputStream.
	 * @param in the InputStream
	 * @return the net.jalnero.smgt.sae.sae.UnknownServiceException object
	 */
	public static final UnknownServiceException read(InputStream in) {
		UnknownServiceException out = new UnknownServiceException();
		// The repository id is read first, as a plain string. Any other value fails with MARSHAL
		// before the fields are read.
		if (!in.read_string().equals(id())) {
			throw new MARSHAL("wrong id");
		}
		out.serviceName = in.read_wstring();
		out.message = in.read_wstring();
		return out;
	}

	/**
	 * Writes a net.jalnero.smgt.sae.sae.UnknownServiceException object to an OutputStream.
	 * @param out the OutputStream
	 * @param val the net.jalnero.smgt.sae.sae.UnknownServiceException object
	 */
	public static final void write(OutputStream out, UnknownServiceException val) {
		// The wire order is id, serviceName, message. read expects exactly this order, and the id
		// must equal id() exactly.
		out.write_string(id());
		out.write_wstring(val.serviceName);
		out.write_wstring(val.message);
	}
}

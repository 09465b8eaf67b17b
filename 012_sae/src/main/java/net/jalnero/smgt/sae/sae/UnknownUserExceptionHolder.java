/*
 * Holds an UnknownUserException as a CORBA Streamable, whose _type, _read and _write forward to
 * UnknownUserExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.UnknownUserException.
 */
public final class UnknownUserExceptionHolder implements Streamable
{
	/**
	 * The value of the UnknownUserException.
	 */
	public UnknownUserException value;

	public final TypeCode _type() {
		return UnknownUserExceptionHelper.type();
	}

	public final void _read(InputStream in) {
		// Reads and checks the id string, throwing MARSHAL if it differs, then the user id and
		// message as wide strings.
		value = UnknownUserExceptionHelper.read(in);
	}

	public final void _write(OutputStream out) {
		UnknownUserExceptionHelper.write(out, value);
	}

	/**
	 * Leaves value null until it is set or read.
	 */
	public UnknownUserExceptionHolder() {

	}

	public UnknownUserExceptionHolder(UnknownUserException arg) {
		value = arg;
	}
}

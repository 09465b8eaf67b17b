/*
 * Holds an UnknownServiceSessionException as a CORBA Streamable, with all type and stream work
 * done by its helper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.UnknownServiceSessionException.
 */
public final class UnknownServiceSessionExceptionHolder implements Streamable {

	/**
	 * The value of the UnknownServiceSessionException.
	 */
	public UnknownServiceSessionException value;

	public final TypeCode _type() {
		return UnknownServiceSessionExceptionHelper.type();
	}

	public final void _read(InputStream in) {
		// Fails with MARSHAL unless the stream starts with this exception's id; then three wide
		// strings fill service, session and message.
		value = UnknownServiceSessionExceptionHelper.read(in);
	}

	public final void _write(OutputStream out) {
		// Writes the id before the fields, as _read expects.
		UnknownServiceSessionExceptionHelper.write(out, value);
	}

	public UnknownServiceSessionExceptionHolder() {

	}

	public UnknownServiceSessionExceptionHolder(
			UnknownServiceSessionException arg) {
		value = arg;
	}
}

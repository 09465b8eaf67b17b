/*
 * Holds an UnknownServiceException as a CORBA Streamable, forwarding type code and encoding to
 * UnknownServiceExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.UnknownServiceException.
 */
public final class UnknownServiceExceptionHolder implements Streamable
{
	/**
	 * The value of the UnknownServiceException.
	 */
	public UnknownServiceException value;

	public final TypeCode _type() {
		return UnknownServiceExceptionHelper.type();
	}

	public final void _read(InputStream in) {
		// The helper first reads a repository id string and throws MARSHAL if it differs from this
		// exception's id, then reads service name and message as wide strings.
		value = UnknownServiceExceptionHelper.read(in);
	}

	public final void _write(OutputStream out) {
		UnknownServiceExceptionHelper.write(out, value);
	}

	public UnknownServiceExceptionHolder() {

	}

	public UnknownServiceExceptionHolder(UnknownServiceException arg) {
		value = arg;
	}
}

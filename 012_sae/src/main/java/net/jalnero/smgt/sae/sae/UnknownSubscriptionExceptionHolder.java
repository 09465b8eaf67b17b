/*
 * Holds an UnknownSubscriptionException as a CORBA Streamable, delegating to
 * UnknownSubscriptionExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.UnknownSubscriptionException.
 */
public final class UnknownSubscriptionExceptionHolder implements Streamable
{
	/**
	 * The value of the UnknownSubscriptionException.
	 */
	public UnknownSubscriptionException value;

	public final TypeCode _type() {
		return UnknownSubscriptionExceptionHelper.type();
	}

	public final void _read(InputStream in) {
		// Expects the id string first, throwing MARSHAL on a mismatch, then the subscription name
		// and message as wide strings.
		value = UnknownSubscriptionExceptionHelper.read(in);
	}

	public final void _write(OutputStream out) {
		// A null value makes the helper throw when it reads the fields.
		UnknownSubscriptionExceptionHelper.write(out, value);
	}

	public UnknownSubscriptionExceptionHolder() {

	}

	public UnknownSubscriptionExceptionHolder(UnknownSubscriptionException arg) {
		value = arg;
	}
}

/*
 * Streamable holder for a NonUniqueUserException, letting the ORB carry one as an out or inout
 * value. Reading replaces value with a new instance from the stream, and writing sends the current
 * value; both go through NonUniqueUserExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NonUniqueUserExceptionHolder implements Streamable {

	public NonUniqueUserException value;

	public NonUniqueUserExceptionHolder() {
	}

	public NonUniqueUserExceptionHolder(NonUniqueUserException initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return NonUniqueUserExceptionHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = NonUniqueUserExceptionHelper.read(in);
	}

	public final void _write(OutputStream out) {
		NonUniqueUserExceptionHelper.write(out, this.value);
	}
}

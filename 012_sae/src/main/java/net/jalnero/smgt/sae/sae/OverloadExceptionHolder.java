/*
 * Streamable holder that lets the ORB pass an OverloadException as an out or inout value. _read
 * replaces value from the stream and _write sends the current value, both through
 * OverloadExceptionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class OverloadExceptionHolder implements Streamable {

	public OverloadException value;

	public OverloadExceptionHolder() {
	}

	public OverloadExceptionHolder(OverloadException initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return OverloadExceptionHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = OverloadExceptionHelper.read(in);
	}

	public final void _write(OutputStream out) {
		OverloadExceptionHelper.write(out, this.value);
	}
}

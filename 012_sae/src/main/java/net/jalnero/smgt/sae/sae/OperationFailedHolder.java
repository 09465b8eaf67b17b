/*
 * Streamable holder that lets the ORB pass an OperationFailed as an out or inout value. _read
 * replaces value from the stream and _write marshals the current value, both through
 * OperationFailedHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class OperationFailedHolder implements Streamable {

	public OperationFailed value;

	public OperationFailedHolder() {
	}

	public OperationFailedHolder(OperationFailed initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return OperationFailedHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = OperationFailedHelper.read(in);
	}

	public final void _write(OutputStream out) {
		OperationFailedHelper.write(out, this.value);
	}
}

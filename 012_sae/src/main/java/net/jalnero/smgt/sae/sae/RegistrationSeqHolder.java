/*
 * Streamable holder that lets the ORB pass a Registration array as an out or inout value. _read
 * replaces value with a newly read array and _write sends the current one, both via
 * RegistrationSeqHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class RegistrationSeqHolder implements Streamable {

	public Registration[] value;

	public RegistrationSeqHolder() {
	}

	public RegistrationSeqHolder(Registration[] initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return RegistrationSeqHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = RegistrationSeqHelper.read(in);
	}

	public final void _write(OutputStream out) {
		RegistrationSeqHelper.write(out, this.value);
	}
}

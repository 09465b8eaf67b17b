/*
 * Streamable holder that lets the ORB pass a Registration as an out or inout value. Type, read and
 * write all delegate to RegistrationHelper, and reading replaces value.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class RegistrationHolder implements Streamable {

	public Registration value;

	public RegistrationHolder() {
	}

	public RegistrationHolder(Registration initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return RegistrationHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = RegistrationHelper.read(in);
	}

	public final void _write(OutputStream out) {
		RegistrationHelper.write(out, this.value);
	}
}

package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Streamable holder that lets the ORB pass a ReadResult as an out or inout value. _read swaps in a
 * newly read struct and _write marshals value, both through ReadResultHelper.
 */
public final class ReadResultHolder implements Streamable {

	public ReadResult value;

	public ReadResultHolder() {
	}

	public ReadResultHolder(ReadResult initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return ReadResultHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = ReadResultHelper.read(in);
	}

	public final void _write(OutputStream out) {
		ReadResultHelper.write(out, this.value);
	}
}

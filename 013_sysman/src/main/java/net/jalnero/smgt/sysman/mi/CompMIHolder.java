/*
 * Holder that carries a CompMI reference as an out or inout parameter, marshalling it through
 * CompMIHelper.
 */
package net.jalnero.smgt.sysman.mi;

public final class CompMIHolder implements org.omg.CORBA.portable.Streamable {

	/**
	 * Null until set by the constructor or _read.
	 */
	public CompMI value;

	public final org.omg.CORBA.TypeCode _type() {
		return CompMIHelper.type();
	}

	public final void _read(org.omg.CORBA.portable.InputStream in) {
		value = CompMIHelper.read(in);
	}

	public final void _write(org.omg.CORBA.portable.OutputStream out) {
		CompMIHelper.write(out, value);
	}

	public CompMIHolder() {
	}

	public CompMIHolder(CompMI initial) {
		value = initial;
	}

}

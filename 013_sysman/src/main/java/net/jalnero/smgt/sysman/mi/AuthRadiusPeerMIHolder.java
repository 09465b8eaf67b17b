/*
 * Holder that carries an AuthRadiusPeerMI reference as an out or inout parameter, marshalling it
 * through the helper's type, read and write methods.
 */
package net.jalnero.smgt.sysman.mi;

public final class AuthRadiusPeerMIHolder implements org.omg.CORBA.portable.Streamable {

	/**
	 * Null until set by the one-argument constructor or by _read.
	 */
	public AuthRadiusPeerMI value;

	public final org.omg.CORBA.TypeCode _type() {
		return AuthRadiusPeerMIHelper.type();
	}

	public final void _read(org.omg.CORBA.portable.InputStream in) {
		value = AuthRadiusPeerMIHelper.read(in);
	}

	public final void _write(org.omg.CORBA.portable.OutputStream out) {
		AuthRadiusPeerMIHelper.write(out, value);
	}

	public AuthRadiusPeerMIHolder() {
	}

	public AuthRadiusPeerMIHolder(AuthRadiusPeerMI initial) {
		value = initial;
	}

}

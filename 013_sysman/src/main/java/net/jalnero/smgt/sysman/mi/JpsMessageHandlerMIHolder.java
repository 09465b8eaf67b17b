/*
 * Carries a JpsMessageHandlerMI reference through calls that pass it as an out or inout parameter,
 * reading and writing the public value through the helper.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JpsMessageHandlerMIHolder implements Streamable {

	public JpsMessageHandlerMI value;

	// Constructors
	public JpsMessageHandlerMIHolder() {
	}
	public JpsMessageHandlerMIHolder(JpsMessageHandlerMI initial) {
		value = initial;
	}
	public final TypeCode _type() {
		return JpsMessageHandlerMIHelper.type();
	}
	public final void _read(InputStream in) {
		value = JpsMessageHandlerMIHelper.read(in);
	}
	public final void _write(OutputStream _out) {
		JpsMessageHandlerMIHelper.write(_out, value);
	}
}

/*
 * Holds a JpsRKSInterfaceMI reference for out and inout parameters. _read and _write go through
 * the helper, so reading narrows the incoming reference and can throw BAD_PARAM.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class JpsRKSInterfaceMIHolder implements Streamable {

	public JpsRKSInterfaceMI value;

	// Constructors
	public JpsRKSInterfaceMIHolder() {
	}
	public JpsRKSInterfaceMIHolder(JpsRKSInterfaceMI initial) {
		value = initial;
	}
	public final TypeCode _type() {
		return JpsRKSInterfaceMIHelper.type();
	}
	public final void _read(InputStream in) {
		value = JpsRKSInterfaceMIHelper.read(in);
	}
	public final void _write(OutputStream _out) {
		JpsRKSInterfaceMIHelper.write(_out, value);
	}
}

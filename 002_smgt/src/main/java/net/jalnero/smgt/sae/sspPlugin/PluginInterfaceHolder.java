/*
 * Holds a PluginInterface reference in a public value field, so a caller can read or replace it
 * where an argument is passed out or in-and-out. Its type, read and write steps all go through
 * PluginInterfaceHelper.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class PluginInterfaceHolder implements Streamable {

	public PluginInterface value;

	public PluginInterfaceHolder() {
	}

	public PluginInterfaceHolder(PluginInterface initial) {
		value = initial;
	}

	public final TypeCode _type() {
		return PluginInterfaceHelper.type();
	}

	public final void _read(InputStream is) {
		value = PluginInterfaceHelper.read(is);
	}

	public final void _write(OutputStream os) {
		PluginInterfaceHelper.write(os, value);
	}

}

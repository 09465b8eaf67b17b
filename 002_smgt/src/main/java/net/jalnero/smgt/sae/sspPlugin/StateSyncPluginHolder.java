/*
 * Holds a StateSyncPlugin reference in a public value field, so a caller can read or replace it
 * where an argument is passed out or in-and-out. Its type, read and write steps all go through
 * StateSyncPluginHelper.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class StateSyncPluginHolder implements Streamable {

	public StateSyncPlugin value;

	public StateSyncPluginHolder() {
	}

	public StateSyncPluginHolder(StateSyncPlugin initial) {
		value = initial;
	}

	public final TypeCode _type() {
		return StateSyncPluginHelper.type();
	}

	public final void _read(InputStream is) {
		value = StateSyncPluginHelper.read(is);
	}

	public final void _write(OutputStream os) {
		StateSyncPluginHelper.write(os, value);
	}

}

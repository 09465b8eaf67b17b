/*
 * Streamable holder that lets the ORB pass an SAEAccess reference as an out or inout value. _read
 * stores the narrowed reference from SAEAccessHelper.read, and _write writes value as an object
 * reference.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class SAEAccessHolder implements Streamable {

	public SAEAccess value;

	public SAEAccessHolder() {
	}

	public SAEAccessHolder(SAEAccess initialValue) {
		this.value = initialValue;
	}

	public final TypeCode _type() {
		return SAEAccessHelper.type();
	}

	public final void _read(InputStream in) {
		this.value = SAEAccessHelper.read(in);
	}

	public final void _write(OutputStream out) {
		SAEAccessHelper.write(out, this.value);
	}
}

/*
 * Mutable box for a Select value that satisfies Streamable, with the type, read and write work all
 * done by SelectHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class SelectHolder implements Streamable {
    public Select value;

    public SelectHolder() {}

    public SelectHolder(Select value) {
        this.value = value;
    }

    public TypeCode _type() {
        return SelectHelper.type();
    }

    public void _read(InputStream input) {
        value = SelectHelper.read(input);
    }

    public void _write(OutputStream output) {
        SelectHelper.write(output, value);
    }
}

/*
 * Wraps a NameValue in a public mutable field so it can be handled as a CORBA Streamable. Its
 * type, read and write calls all delegate to NameValueHelper, and _read replaces the field with a
 * newly decoded pair.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NameValueHolder implements Streamable {
    public NameValue value;

    public NameValueHolder() {
    }

    public NameValueHolder(NameValue initialValue) {
        this.value = initialValue;
    }

    public final TypeCode _type() {
        return NameValueHelper.type();
    }

    public final void _read(InputStream istream) {
        this.value = NameValueHelper.read(istream);
    }

    public final void _write(OutputStream ostream) {
        NameValueHelper.write(ostream, this.value);
    }
}

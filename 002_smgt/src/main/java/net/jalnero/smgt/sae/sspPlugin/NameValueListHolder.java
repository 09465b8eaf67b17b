/*
 * Wraps a NameValue array in a public mutable field so it can be handled as a CORBA Streamable.
 * Its type, read and write calls all delegate to NameValueListHelper, and _read replaces the field
 * with a newly decoded array.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class NameValueListHolder implements Streamable {
    public NameValue[] value;

    public NameValueListHolder() {
    }

    public NameValueListHolder(NameValue[] initialValue) {
        this.value = initialValue;
    }

    public final TypeCode _type() {
        return NameValueListHelper.type();
    }

    public final void _read(InputStream istream) {
        this.value = NameValueListHelper.read(istream);
    }

    public final void _write(OutputStream ostream) {
        NameValueListHelper.write(ostream, this.value);
    }
}

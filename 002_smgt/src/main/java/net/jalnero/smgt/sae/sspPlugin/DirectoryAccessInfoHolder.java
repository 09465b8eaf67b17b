/*
 * Wraps a DirectoryAccessInfo in a public mutable field so it can be handled as a CORBA
 * Streamable. Its type, read and write calls all delegate to DirectoryAccessInfoHelper, and _read
 * replaces the field with a newly decoded instance.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class DirectoryAccessInfoHolder implements Streamable {
    public DirectoryAccessInfo value;

    public DirectoryAccessInfoHolder() {
    }

    public DirectoryAccessInfoHolder(DirectoryAccessInfo initialValue) {
        this.value = initialValue;
    }

    public final TypeCode _type() {
        return DirectoryAccessInfoHelper.type();
    }

    public final void _read(InputStream istream) {
        this.value = DirectoryAccessInfoHelper.read(istream);
    }

    public final void _write(OutputStream ostream) {
        DirectoryAccessInfoHelper.write(ostream, this.value);
    }
}

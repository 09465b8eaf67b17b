/*
 * Wraps an AttributeUnion in a public mutable field so that it can be handled as a CORBA
 * Streamable. Its _type, _read and _write calls all delegate to AttributeUnionHelper, so it uses
 * the same wire layout; _read replaces the field with a newly decoded instance.
 */
package net.jalnero.smgt.sae.sspPlugin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class AttributeUnionHolder implements Streamable {
    public AttributeUnion value;

    public AttributeUnionHolder() {
    }

    public AttributeUnionHolder(AttributeUnion initialValue) {
        this.value = initialValue;
    }

    public final TypeCode _type() {
        return AttributeUnionHelper.type();
    }

    public final void _read(InputStream istream) {
        this.value = AttributeUnionHelper.read(istream);
    }

    public final void _write(OutputStream ostream) {
        AttributeUnionHelper.write(ostream, this.value);
    }
}

/*
 * Streamable wrapper that holds one UnknownRouter so it can be passed where CORBA needs a
 * Streamable. _read, _write and _type all delegate to UnknownRouterHelper.
 */
package net.jalnero.smgt.sae.event;

public final class UnknownRouterHolder implements org.omg.CORBA.portable.Streamable {
    public UnknownRouter value = null;

    public UnknownRouterHolder() {
    }

    public UnknownRouterHolder(UnknownRouter initialValue) {
        value = initialValue;
    }

    public void _read(org.omg.CORBA.portable.InputStream i) {
        value = UnknownRouterHelper.read(i);
    }

    public void _write(org.omg.CORBA.portable.OutputStream o) {
        UnknownRouterHelper.write(o, value);
    }

    public org.omg.CORBA.TypeCode _type() {
        return UnknownRouterHelper.type();
    }

}

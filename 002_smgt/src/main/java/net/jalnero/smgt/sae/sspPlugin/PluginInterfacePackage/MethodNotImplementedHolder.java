/*
 * Wraps a MethodNotImplemented in a public field so it can travel as an out or inout argument.
 * _read replaces value from a stream and _write sends it, both through MethodNotImplementedHelper.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * HolderClass for : MethodNotImplemented
 */
public final class MethodNotImplementedHolder implements Streamable {
    public MethodNotImplemented value;

    /**
     * the type of the value
     */
    public final TypeCode _type() {
        return MethodNotImplementedHelper.type();
    }

    public final void _read(InputStream _in) {
        this.value = MethodNotImplementedHelper.read(_in);
    }

    public final void _write(OutputStream _out) {
        MethodNotImplementedHelper.write(_out, this.value);
    }

    /**
     * Leaves value null until it is assigned or read in; callers set it before using the holder as
     * an argument.
     */
    public MethodNotImplementedHolder() {
    }

    public MethodNotImplementedHolder(MethodNotImplemented initialValue) {
        this.value = initialValue;
    }
}

/*
 * Wraps an OutOfSync in a public field so it can travel as an out or inout argument. _read
 * replaces value from a stream and _write sends it, both through OutOfSyncHelper.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * HolderClass for : OutOfSync
 */
public final class OutOfSyncHolder implements Streamable {
    public OutOfSync value;

    /**
     * the type of the value
     */
    public final TypeCode _type() {
        return OutOfSyncHelper.type();
    }

    public final void _read(InputStream _in) {
        this.value = OutOfSyncHelper.read(_in);
    }

    public final void _write(OutputStream _out) {
        OutOfSyncHelper.write(_out, this.value);
    }

    /**
     * Leaves value null until it is assigned or read in from a stream.
     */
    public OutOfSyncHolder() {
    }

    public OutOfSyncHolder(OutOfSync initialValue) {
        this.value = initialValue;
    }
}

/*
 * Holds a TunnelSession as a CORBA Streamable, with type code and encoding supplied by
 * TunnelSessionHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.TunnelSession.
 */
public final class TunnelSessionHolder implements Streamable {
    /**
     * The value of the TunnelSession.
     */
    public TunnelSession value;

    public final TypeCode _type() {
        return TunnelSessionHelper.type();
    }

    public final void _read(InputStream in) {
        // Reads two 32-bit integers, tunnel id then session id, followed by the VR name string.
        value = TunnelSessionHelper.read(in);
    }

    public final void _write(OutputStream out) {
        TunnelSessionHelper.write(out, value);
    }

    /**
     * value stays null until assigned or filled by _read.
     */
    public TunnelSessionHolder() {

    }

    public TunnelSessionHolder(TunnelSession arg) {
        value = arg;
    }
}

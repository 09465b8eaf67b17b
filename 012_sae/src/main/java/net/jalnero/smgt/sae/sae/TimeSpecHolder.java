/*
 * Holds a TimeSpec as a CORBA Streamable, handing its type code and stream encoding to
 * TimeSpecHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.TimeSpec.
 */
public final class TimeSpecHolder implements Streamable {
    /**
     * The value of the TimeSpec.
     */
    public TimeSpec value;

    public final TypeCode _type() {
        return TimeSpecHelper.type();
    }

    public final void _read(InputStream in) {
        // Replaces value with a fresh object read as seven strings, year first and extension last.
        value = TimeSpecHelper.read(in);
    }

    public final void _write(OutputStream out) {
        // Needs value set first, since the helper dereferences it.
        TimeSpecHelper.write(out, value);
    }

    public TimeSpecHolder() {

    }

    public TimeSpecHolder(TimeSpec arg) {
        value = arg;
    }
}

/*
 * Holds a TimedAddress as a CORBA Streamable, whose _type, _read and _write all forward to
 * TimedAddressHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * A holder for a net.jalnero.smgt.sae.sae.TimedAddress.
 */
public final class TimedAddressHolder implements Streamable {
    /**
     * The value of the TimedAddress.
     */
    public TimedAddress value;

    public final TypeCode _type() {
        return TimedAddressHelper.type();
    }

    public final void _read(InputStream in) {
        // Reads the address string, then the timestamp as an unsigned 64-bit value into the long
        // field.
        value = TimedAddressHelper.read(in);
    }

    public final void _write(OutputStream out) {
        TimedAddressHelper.write(out, value);
    }

    /**
     * Leaves value null, so set it before calling _write.
     */
    public TimedAddressHolder() {

    }

    public TimedAddressHolder(TimedAddress arg) {
        value = arg;
    }
}

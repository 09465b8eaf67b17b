/*
 * Holds a Subscriber array for out and inout parameters and streams it through
 * SubscriberSeqHelper.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class SubscriberSeqHolder implements Streamable {
    /**
     * Null after the no-argument constructor; _write needs it set, because the helper reads its
     * length.
     */
    public Subscriber[] value;

    public final TypeCode _type() {
        return SubscriberSeqHelper.type();
    }

    public final void _read(InputStream input) {
        this.value = SubscriberSeqHelper.read(input);
    }

    public final void _write(OutputStream output) {
        SubscriberSeqHelper.write(output, this.value);
    }

    public SubscriberSeqHolder() {
    }

    public SubscriberSeqHolder(Subscriber[] value) {
        this.value = value;
    }
}

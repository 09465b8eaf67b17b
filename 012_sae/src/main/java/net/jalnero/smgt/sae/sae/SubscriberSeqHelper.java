/*
 * Marshals arrays of Subscriber references as a CORBA sequence: write sends the length and then
 * each element through SubscriberHelper, and read rebuilds the array in the same order. type
 * builds the alias TypeCode once and caches it, and insert and extract carry the same format
 * through an Any.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public final class SubscriberSeqHelper {
    private static TypeCode _type = null;

    public static final void insert(Any any, Subscriber[] subscribers) {
        any.type(type());
        write(any.create_output_stream(), subscribers);
    }

    public static final Subscriber[] extract(Any any) {
        return read(any.create_input_stream());
    }

    public static final TypeCode type() {
        if (_type == null) {
            // A bound of 0 makes the sequence unbounded, and the alias wraps it under the
            // SubscriberSeq id.
            _type = ORB.init().create_alias_tc(id(), "SubscriberSeq", ORB.init().create_sequence_tc(0, ORB.init().create_interface_tc("IDL:smgt.jalnero.net/sae/Subscriber:1.0", "Subscriber")));
        }

        return _type;
    }

    public static final String id() {
        return "IDL:smgt.jalnero.net/sae/SubscriberSeq:1.0";
    }

    public static final Subscriber[] read(InputStream input) {
        // The length is read before any element; a negative length fails when the array is
        // allocated.
        Subscriber[] subscribers = new Subscriber[input.read_long()];
        for (int i = 0; i < subscribers.length; i++) subscribers[i] = SubscriberHelper.read(input);

        return subscribers;
    }

    public static final void write(OutputStream output, Subscriber[] subscribers) {
        output.write_long(subscribers.length);
        for (int i = 0; i < subscribers.length; i++) SubscriberHelper.write(output, subscribers[i]);
    }
}

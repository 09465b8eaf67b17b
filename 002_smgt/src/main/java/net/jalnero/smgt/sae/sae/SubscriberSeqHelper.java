/*
 * Marshals arrays of Subscriber references as a CORBA sequence. write sends the element count and
 * then each reference through SubscriberHelper, and read follows the same order. insert and
 * extract wrap that encoding in an Any. type() builds the alias TypeCode, an unbounded sequence of
 * the Subscriber interface, once and caches it.
 */
package net.jalnero.smgt.sae.sae;

public final class SubscriberSeqHelper
{
    /**
     * Holds the cached TypeCode, built on the first type() call and reused after that.
     */
    private static org.omg.CORBA.TypeCode typeCode = null;

    public static final void insert(final org.omg.CORBA.Any any, final net.jalnero.smgt.sae.sae.Subscriber[] s)
    {
        // The Any's type is set before writing so that the stored value carries the SubscriberSeq
        // alias TypeCode.
        any.type(type());
        final org.omg.CORBA.portable.OutputStream output = any.create_output_stream();
        SubscriberSeqHelper.write(output, s);
    }

    public static final net.jalnero.smgt.sae.sae.Subscriber[] extract(final org.omg.CORBA.Any any)
    {
        return read(any.create_input_stream());
    }

    public static final org.omg.CORBA.TypeCode type()
    {
        if (typeCode == null)
        {
            // A bound of 0 in create_sequence_tc declares an unbounded sequence.
            typeCode = org.omg.CORBA.ORB.init().create_alias_tc(SubscriberSeqHelper.id(), "SubscriberSeq", org.omg.CORBA.ORB.init().
                    create_sequence_tc(0, org.omg.CORBA.ORB.init().create_interface_tc("IDL:smgt.jalnero.net/sae/Subscriber:1.0",
                    "Subscriber")));
        }
        return typeCode;
    }

    public static final String id()
    {
        return "IDL:smgt.jalnero.net/sae/SubscriberSeq:1.0";
    }

    public static final net.jalnero.smgt.sae.sae.Subscriber[] read(final org.omg.CORBA.portable.InputStream input)
    {
        net.jalnero.smgt.sae.sae.Subscriber[] result;
        // The count comes before the elements. For example, a stream holding 2 followed by two
        // references yields a two-element array, and a count of 0 yields an empty array.
        int length = input.read_long();
        result = new net.jalnero.smgt.sae.sae.Subscriber[length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = net.jalnero.smgt.sae.sae.SubscriberHelper.read(input);
        }
        return result;
    }

    public static final void write(final org.omg.CORBA.portable.OutputStream output, final net.jalnero.smgt.sae.sae.Subscriber[] s)
    {
        // s.length is written first so that read can size its array. A null array fails here with
        // NullPointerException.
        output.write_long(s.length);
        for (int i = 0; i < s.length; i++)
        {
            net.jalnero.smgt.sae.sae.SubscriberHelper.write(output, s[i]);
        }
    }
}

/*
 * Converts AttributeUnion values to and from CORBA streams and Any values, and describes their
 * layout as a union TypeCode. On the stream a value is a 32-bit discriminator code followed by the
 * selected branch. read and write mirror each other, and insert and extract route through them
 * using the Any's own streams. Opaque bytes are framed by an explicit count and read back in
 * bounded chunks by readOctets.
 */
package net.jalnero.smgt.sae.event;

public final class AttributeUnionHelper
{
    /**
     * Built on the first type() call and reused by every later call, including those made from the
     * holder and from EventAttrHelper.
     */
    private static org.omg.CORBA.TypeCode _type = null;
    public AttributeUnionHelper () {}
    public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.AttributeUnion that)
    {
        // The TypeCode is set before writing so the Any describes the bytes it is about to hold.
        any.type (type ());
        write (any.create_output_stream (), that);
    }
    public static final net.jalnero.smgt.sae.event.AttributeUnion extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }
    public static final org.omg.CORBA.TypeCode type ()
    {
        if (_type == null)
        {
            // Each member pairs a label, an Any carrying the EventAttributeType value that selects
            // it, and that branch's TypeCode. Array positions run opposite to the enum codes:
            // opaqueVal sits at 0 and longVal at 3.
            org.omg.CORBA.UnionMember[] members = new org.omg.CORBA.UnionMember [4];
            
            // members[3] "longVal" (EAT_LONG)
            org.omg.CORBA.Any any3 = org.omg.CORBA.ORB.init ().create_any ();
            net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (any3, net.jalnero.smgt.sae.event.EventAttributeType.EAT_LONG);
            members[3] = new org.omg.CORBA.UnionMember (
                "longVal",
                any3,
                org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3)),
                null);
            // members[2] "longLongVal" (EAT_LONG_LONG)
            org.omg.CORBA.Any any2 = org.omg.CORBA.ORB.init ().create_any ();
            net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (any2, net.jalnero.smgt.sae.event.EventAttributeType.EAT_LONG_LONG);
            members[2] = new org.omg.CORBA.UnionMember (
                "longLongVal",
                any2,
                org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (23)),
                null);
            // members[1] "stringVal" (EAT_STRING)
            org.omg.CORBA.Any any1 = org.omg.CORBA.ORB.init ().create_any ();
            net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (any1, net.jalnero.smgt.sae.event.EventAttributeType.EAT_STRING);
            members[1] = new org.omg.CORBA.UnionMember (
                "stringVal",
                any1,
                org.omg.CORBA.ORB.init ().create_string_tc (0),
                null);
            // members[0] "opaqueVal" (EAT_OPAQUE)
            org.omg.CORBA.Any any0 = org.omg.CORBA.ORB.init ().create_any ();
            net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (any0, net.jalnero.smgt.sae.event.EventAttributeType.EAT_OPAQUE);
            members[0] = new org.omg.CORBA.UnionMember (
                "opaqueVal",
                any0,
                org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (10))),
                null);
            // The discriminator TypeCode is the EventAttributeType enum, matching the 32-bit code
            // that read and write put ahead of each branch.
            _type = org.omg.CORBA.ORB.init ().create_union_tc (
                id (),
                "AttributeUnion",
                net.jalnero.smgt.sae.event.EventAttributeTypeHelper.type (),
                members);
        }
        return _type;
    }
    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/event/AttributeUnion:1.0";
    }
    public static final net.jalnero.smgt.sae.event.AttributeUnion read (final org.omg.CORBA.portable.InputStream istream)
    {
    	net.jalnero.smgt.sae.event.AttributeUnion value = new net.jalnero.smgt.sae.event.AttributeUnion ();
        net.jalnero.smgt.sae.event.EventAttributeType disc = null;
        // An unknown discriminator code makes from_int throw BAD_PARAM before any branch bytes are
        // consumed.
        disc = net.jalnero.smgt.sae.event.EventAttributeType.from_int (istream.read_long ());
        switch (disc.value ())
        {
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG:
         {
            int tmp = 0;
            tmp = istream.read_long ();
            value.longVal (tmp);
        }
        break;
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG_LONG:
         {
            long tmp = 0;
            tmp = istream.read_longlong ();
            value.longLongVal (tmp);
        }
        break;
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_STRING:
         {
            String tmp = null;
            tmp = istream.read_string ();
            value.stringVal (tmp);
        }
        break;
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_OPAQUE:
         {
            byte[] tmp = null;
            // The opaque branch carries its own 32-bit byte count ahead of the bytes, the same
            // prefix that write emits.
            int length = istream.read_long ();
            tmp = readOctets (istream, length);
	        value.opaqueVal (tmp);
        }
        break;
        }
        return value;
    }
    private static byte[] readOctets (final org.omg.CORBA.portable.InputStream istream, final int length)
    {
        // A negative count cannot describe a byte array, so it is rejected as MARSHAL before
        // anything is allocated.
        if (length < 0)
            throw new org.omg.CORBA.MARSHAL ();
        // The scratch buffer is capped at 4096 bytes, so memory grows only as bytes are actually
        // read. For length 10000 the loop copies 4096, then 4096, then 1808. A length of 0 gives a
        // zero-size buffer, skips the loop and returns an empty array.
        byte[] chunk = new byte[Math.min (length, 4096)];
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream (chunk.length);
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min (remaining, chunk.length);
            istream.read_octet_array (chunk, 0, n);
            out.write (chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray ();
    }
    public static final void write (final org.omg.CORBA.portable.OutputStream ostream, final net.jalnero.smgt.sae.event.AttributeUnion value)
    {
        // The discriminator goes out first so that read can pick the branch before decoding its
        // payload.
        ostream.write_long (value.discriminator ().value ());
        switch (value.discriminator ().value ())
        {
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG:
         {
            int tmp = value.longVal ();
            ostream.write_long (tmp);
        }
        break;
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG_LONG:
         {
            long tmp = value.longLongVal ();
            ostream.write_longlong (tmp);
        }
        break;
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_STRING:
         {
            String tmp = value.stringVal ();
            ostream.write_string (tmp);
        }
        break;
        case net.jalnero.smgt.sae.event.EventAttributeType._EAT_OPAQUE:
         {
            byte[] tmp = value.opaqueVal ();
            // The count prefix comes before the raw bytes, matching what the opaque case in read
            // consumes.
            ostream.write_long(tmp.length);
            ostream.write_octet_array (tmp, 0, tmp.length);
        }
        break;
        }
    }
}

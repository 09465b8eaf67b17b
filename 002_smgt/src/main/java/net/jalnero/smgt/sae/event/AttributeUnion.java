/*
 * Holds one value of a tagged union whose active branch is recorded in discriminatorType. Each
 * setter switches the branch and stores its value. Each getter throws BAD_OPERATION unless its
 * branch is the active one. AttributeUnionHelper marshals it by writing the discriminator followed
 * by the active branch.
 */
package net.jalnero.smgt.sae.event;

public final class AttributeUnion implements org.omg.CORBA.portable.IDLEntity {
    /**
     * Null until a setter runs, so discriminator() returns null on a fresh instance.
     */
    private EventAttributeType discriminatorType;
    private int longValue;
    private long longLongValue;
    private String stringValue;
    private byte[] opaqueValue;

    public AttributeUnion() {
    }

    public final EventAttributeType discriminator() {
        return discriminatorType;
    }

    public final int longVal() {
        if (discriminatorType != EventAttributeType.EAT_LONG)
            throw new org.omg.CORBA.BAD_OPERATION();
        return longValue;
    }

    /**
     * Switching branches leaves the other fields holding their old values; only the getter checks
     * keep them from being read.
     */
    public final void longVal(int value) {
        discriminatorType = EventAttributeType.EAT_LONG;
        longValue = value;
    }

    public final long longLongVal() {
        if (discriminatorType != EventAttributeType.EAT_LONG_LONG)
            throw new org.omg.CORBA.BAD_OPERATION();
        return longLongValue;
    }

    public final void longLongVal(long value) {
        discriminatorType = EventAttributeType.EAT_LONG_LONG;
        longLongValue = value;
    }

    public final String stringVal() {
        if (discriminatorType != EventAttributeType.EAT_STRING)
            throw new org.omg.CORBA.BAD_OPERATION();
        return stringValue;
    }

    public final void stringVal(String value) {
        discriminatorType = EventAttributeType.EAT_STRING;
        stringValue = value;
    }

    public final byte[] opaqueVal() {
        if (discriminatorType != EventAttributeType.EAT_OPAQUE)
            throw new org.omg.CORBA.BAD_OPERATION();
        return opaqueValue;
    }

    public final void opaqueVal(byte[] value) {
        discriminatorType = EventAttributeType.EAT_OPAQUE;
        opaqueValue = value;
    }
}

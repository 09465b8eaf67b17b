/*
 * Holds one attribute value that is either a 32-bit int, a 64-bit long, a String or a byte array,
 * with the discriminator recording which branch is set. Each setter stores its value and switches
 * the discriminator. Each getter throws BAD_OPERATION unless the discriminator matches, so a
 * branch must be set before it can be read back.
 */
package net.jalnero.smgt.sae.event;

public final class AttributeUnion implements org.omg.CORBA.portable.IDLEntity
{
    /**
     * Stays null until a setter runs, so every getter throws BAD_OPERATION on a freshly
     * constructed instance.
     */
    private net.jalnero.smgt.sae.event.EventAttributeType discriminator;
    private int longVal;
    private long longLongVal;
    private String stringVal;
    private byte[] opaqueVal;
    public AttributeUnion () {}
    public final net.jalnero.smgt.sae.event.EventAttributeType discriminator ()
    {
        return discriminator;
    }
    public final int longVal ()
    {
        if (this.discriminator != EventAttributeType.EAT_LONG)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return longVal;
    }
    public final void longVal (int value)
    {
        // Setting one branch leaves the other fields holding whatever they had; those values
        // simply become unreachable through the getters.
        discriminator = EventAttributeType.EAT_LONG;
        longVal = value;
    }
    public final long longLongVal ()
    {
        if (this.discriminator != EventAttributeType.EAT_LONG_LONG)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return longLongVal;
    }
    public final void longLongVal (long value)
    {
        discriminator = EventAttributeType.EAT_LONG_LONG;
        longLongVal = value;
    }
    public final String stringVal ()
    {
        if (this.discriminator != EventAttributeType.EAT_STRING)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return stringVal;
    }
    public final void stringVal (String value)
    {
        discriminator = EventAttributeType.EAT_STRING;
        stringVal = value;
    }
    public final byte[] opaqueVal ()
    {
        if (this.discriminator != EventAttributeType.EAT_OPAQUE)
            throw new org.omg.CORBA.BAD_OPERATION ();
        return opaqueVal;
    }
    public final void opaqueVal (byte[] value)
    {
        discriminator = EventAttributeType.EAT_OPAQUE;
        opaqueVal = value;
    }
}

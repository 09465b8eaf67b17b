/*
 * Enumerates the four value kinds an AttributeUnion can hold, with codes 0 to 3, as singleton
 * instances looked up by from_int. AttributeUnion compares its discriminator to these constants
 * with ==, and readResolve keeps that identity across Java serialization.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttributeType implements org.omg.CORBA.portable.IDLEntity
{
    public static final int _EAT_LONG = 0;
    public static final EventAttributeType EAT_LONG = new EventAttributeType (_EAT_LONG);
    public static final int _EAT_LONG_LONG = 1;
    public static final EventAttributeType EAT_LONG_LONG = new EventAttributeType (_EAT_LONG_LONG);
    public static final int _EAT_STRING = 2;
    public static final EventAttributeType EAT_STRING = new EventAttributeType (_EAT_STRING);
    public static final int _EAT_OPAQUE = 3;
    public static final EventAttributeType EAT_OPAQUE = new EventAttributeType (_EAT_OPAQUE);
    public final int value ()
    {
        return _value;
    }
    /**
     * Maps a code to its shared instance; for example, 2 gives EAT_STRING.
     */
    public static final EventAttributeType from_int (int value)
    {
        switch (value)
        {
        case _EAT_LONG:return EAT_LONG;
        case _EAT_LONG_LONG:return EAT_LONG_LONG;
        case _EAT_STRING:return EAT_STRING;
        case _EAT_OPAQUE:return EAT_OPAQUE;
        // Codes outside 0 to 3 throw BAD_PARAM. AttributeUnionHelper.read relies on this to reject
        // an unknown discriminator before reading any branch.
        default:throw new org.omg.CORBA.BAD_PARAM ();
        }
    }
    private int _value = -1;
    protected EventAttributeType (int value)
    {
        _value = value;
    }
    /**
     * Replaces a deserialized copy with the matching constant, so the == checks in AttributeUnion
     * still match.
     */
    final Object readResolve () throws java.io.ObjectStreamException
    {
        return from_int (value ());
    }
}

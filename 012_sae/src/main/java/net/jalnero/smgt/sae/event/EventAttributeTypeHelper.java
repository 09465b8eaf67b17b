/*
 * Marshals EventAttributeType as a CORBA enum: a 32-bit code on the stream and an enum TypeCode.
 * That TypeCode also serves as the discriminator type of the AttributeUnion union TypeCode.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttributeTypeHelper
{
    private static org.omg.CORBA.TypeCode _type = null;
    public static final org.omg.CORBA.TypeCode type ()
    {
        if (_type == null)
        {
            // The names are in code order, so each index matches value(), from EAT_LONG at 0
            // through EAT_OPAQUE at 3.
            _type = org.omg.CORBA.ORB.init ().create_enum_tc (
                id (),
                "EventAttributeType",
                new String[] { "EAT_LONG", "EAT_LONG_LONG", "EAT_STRING", "EAT_OPAQUE" });
        }
        return _type;
    }
    public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.EventAttributeType that)
    {
        any.type (type ());
        write (any.create_output_stream (), that);
    }
    public static final net.jalnero.smgt.sae.event.EventAttributeType extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }
    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/event/EventAttributeType:1.0";
    }
    public static final net.jalnero.smgt.sae.event.EventAttributeType read (org.omg.CORBA.portable.InputStream istream)
    {
        // An unknown code throws BAD_PARAM from from_int.
        return net.jalnero.smgt.sae.event.EventAttributeType.from_int (istream.read_long ());
    }
    public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.EventAttributeType value)
    {
        // Writes the same 32-bit code that AttributeUnionHelper writes directly as its
        // discriminator.
        ostream.write_long (value.value ());
    }
}

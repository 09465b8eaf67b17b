/*
 * Marshals EventAttr structs by writing the type field through EventAttributeHelper and then the
 * value field through AttributeUnionHelper, and read consumes them in the same order. The struct
 * TypeCode is assembled from the TypeCodes those two helpers supply.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttrHelper
{
    private static org.omg.CORBA.TypeCode _type = null;
    public static final org.omg.CORBA.TypeCode type ()
    {
        if (_type == null)
        {
            // The member order matches the stream order used by read and write: type first, then
            // value.
            org.omg.CORBA.StructMember[] members = new org.omg.CORBA.StructMember[2];
            members[0] = new org.omg.CORBA.StructMember ("type", net.jalnero.smgt.sae.event.EventAttributeHelper.type (), null);
            members[1] = new org.omg.CORBA.StructMember ("value", net.jalnero.smgt.sae.event.AttributeUnionHelper.type (), null);
            // Built lazily on the first call. The nested TypeCodes come from the other helpers,
            // which build and cache their own.
            _type = org.omg.CORBA.ORB.init ().create_struct_tc (id (), "EventAttr", members);
        }
        return _type;
    }
    public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.EventAttr that)
    {
        // The TypeCode is set before writing so the Any describes the struct bytes it will hold.
        any.type (type ());
        write (any.create_output_stream (), that);
    }
    public static final net.jalnero.smgt.sae.event.EventAttr extract (org.omg.CORBA.Any any)
    {
        return read (any.create_input_stream ());
    }
    public static final String id ()
    {
        return "IDL:smgt.jalnero.net/event/EventAttr:1.0";
    }
    public static final net.jalnero.smgt.sae.event.EventAttr read (org.omg.CORBA.portable.InputStream istream)
    {
        net.jalnero.smgt.sae.event.EventAttr value = new net.jalnero.smgt.sae.event.EventAttr ();
        // The fields must be read in the order that write emits them. Neither field carries a tag,
        // so swapping the order would misparse the stream.
        value.type = net.jalnero.smgt.sae.event.EventAttributeHelper.read (istream);
        value.value = net.jalnero.smgt.sae.event.AttributeUnionHelper.read (istream);
        return value;
    }
    public static final void write (org.omg.CORBA.portable.OutputStream ostream, net.jalnero.smgt.sae.event.EventAttr value)
    {
        net.jalnero.smgt.sae.event.EventAttributeHelper.write (ostream, value.type);
        net.jalnero.smgt.sae.event.AttributeUnionHelper.write (ostream, value.value);
    }
}

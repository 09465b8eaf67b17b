/*
 * Marshals EventAttributeType as a 32-bit code and supplies its enum TypeCode, which
 * AttributeUnionHelper uses as the discriminator type and for the branch labels in its union
 * TypeCode.
 */
package net.jalnero.smgt.sae.event;

public final class EventAttributeTypeHelper
{
  private static org.omg.CORBA.TypeCode _type = null;
  public static final org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
      _type = org.omg.CORBA.ORB.init ().create_enum_tc (net.jalnero.smgt.sae.event.EventAttributeTypeHelper.id (), "EventAttributeType", new String[] { "EAT_LONG", "EAT_LONG_LONG", "EAT_STRING", "EAT_OPAQUE" });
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

  public static final String id() {
    return "IDL:smgt.jalnero.net/event/EventAttributeType:1.0";
  }

  public static final net.jalnero.smgt.sae.event.EventAttributeType read(org.omg.CORBA.portable.InputStream in)
  {
    return net.jalnero.smgt.sae.event.EventAttributeType.from_int(in.read_long());
  }

  public static final void write(org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.event.EventAttributeType value)
  {
    out.write_long(value.value());
  }

}

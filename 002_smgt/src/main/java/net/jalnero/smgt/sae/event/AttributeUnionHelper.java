/*
 * Converts AttributeUnion to and from CORBA streams and Any values, and supplies its union
 * TypeCode. read decodes a 32-bit discriminator through EventAttributeType.from_int and then the
 * matching branch. write emits the same layout: the discriminator, then a long, a long long, a
 * string, or a length-prefixed run of octets. insert and extract wrap write and read around an
 * Any's own streams, and insert sets the Any's type from type() first.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UnionMember;

public final class AttributeUnionHelper
{
  /**
   * Built on the first type() call and reused by every later call.
   */
  private static TypeCode typeCode;
  public static final void insert (org.omg.CORBA.Any any, net.jalnero.smgt.sae.event.AttributeUnion that)
  {
    any.type (type ());
    write (any.create_output_stream (), that);
  }

  public static final net.jalnero.smgt.sae.event.AttributeUnion extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  public static final String id() {
    return "IDL:smgt.jalnero.net/event/AttributeUnion:1.0";
  }

  public static final net.jalnero.smgt.sae.event.AttributeUnion read(org.omg.CORBA.portable.InputStream in)
  {
    net.jalnero.smgt.sae.event.AttributeUnion result = new net.jalnero.smgt.sae.event.AttributeUnion ();
    // from_int throws BAD_PARAM for any discriminator other than 0 through 3, so the default
    // branch below is not reached by stream data and every returned union has a branch set.
    net.jalnero.smgt.sae.event.EventAttributeType disc = net.jalnero.smgt.sae.event.EventAttributeType.from_int(in.read_long());
    switch (disc.value())
    {
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG:
        result.longVal (in.read_long());
        break;
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG_LONG:
        result.longLongVal (in.read_longlong());
        break;
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_STRING:
        result.stringVal (in.read_string());
        break;
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_OPAQUE:
      {
        // The octet count is read first as a 32-bit value and handed to readOctets, matching the
        // length that write puts before the bytes.
        byte[] valueX = readOctets(in, in.read_long());
        result.opaqueVal (valueX);
        break;
      }
	  default:
		break;
    }
    return result;
  }

  private static byte[] readOctets(org.omg.CORBA.portable.InputStream in, int length)
  {
    // A negative count cannot be a valid length and raises MARSHAL; a count of zero allocates an
    // empty chunk, skips the loop and returns an empty array.
    if (length < 0)
      throw new org.omg.CORBA.MARSHAL();
    // Reads in pieces of at most 8192 bytes so memory grows with the bytes actually taken from the
    // stream rather than with the declared count; for a count of 20000 the loop copies 8192, 8192
    // and then 3616 bytes.
    byte[] chunk = new byte[Math.min(length, 8192)];
    java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream(chunk.length);
    int remaining = length;
    while (remaining > 0) {
      int n = Math.min(remaining, chunk.length);
      in.read_octet_array(chunk, 0, n);
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    return buf.toByteArray();
  }

  public static final void write (org.omg.CORBA.portable.OutputStream out, net.jalnero.smgt.sae.event.AttributeUnion value)
  {
    // The discriminator goes first so that read can choose the branch before decoding the value.
    out.write_long (value.discriminator ().value ());
    switch (value.discriminator ().value ())
    {
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG:
        out.write_long (value.longVal ());
        break;
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_LONG_LONG:
        out.write_longlong (value.longLongVal ());
        break;
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_STRING:
        out.write_string (value.stringVal ());
        break;
      case net.jalnero.smgt.sae.event.EventAttributeType._EAT_OPAQUE:
      {
        // Each getter checks the active branch, and these calls pass that check because the switch
        // has already matched EAT_OPAQUE.
        out.write_long(value.opaqueVal().length);
        out.write_octet_array(value.opaqueVal(), 0, value.opaqueVal().length);
        break;
      }
	  default:
		break;
    }
  }

  public static final TypeCode type ()
  {
    if (typeCode == null)
      typeCode = net.jalnero.smgt.sae.event.AttributeUnionHelper.init ();
    return typeCode;
  }

  private static TypeCode init()
  {
    // Each UnionMember pairs a branch name with an Any holding its EventAttributeType label and
    // the TypeCode of its value.
    UnionMember []members = new org.omg.CORBA.UnionMember [4];

    Any _anyMem0 = org.omg.CORBA.ORB.init ().create_any ();
    net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (_anyMem0, net.jalnero.smgt.sae.event.EventAttributeType.EAT_LONG);
    members[3] = new UnionMember (
      "longVal",
      _anyMem0,
      org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.from_int(3)),
      null);
    Any _anyMem1 = org.omg.CORBA.ORB.init ().create_any ();
    net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (_anyMem1, net.jalnero.smgt.sae.event.EventAttributeType.EAT_LONG_LONG);
    members[2] = new UnionMember (
      "longLongVal",
      _anyMem1,
      org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.from_int(23)),
      null);
    Any _anyMem2 = org.omg.CORBA.ORB.init ().create_any ();
    net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (_anyMem2, net.jalnero.smgt.sae.event.EventAttributeType.EAT_STRING);
    members[1] = new UnionMember (
      "stringVal",
      _anyMem2,
      org.omg.CORBA.ORB.init ().create_string_tc (0),
      null);
    Any _anyMem3 = org.omg.CORBA.ORB.init ().create_any ();
    net.jalnero.smgt.sae.event.EventAttributeTypeHelper.insert (_anyMem3, net.jalnero.smgt.sae.event.EventAttributeType.EAT_OPAQUE);
    members[0] = new UnionMember (
      "opaqueVal",
      _anyMem3,
      org.omg.CORBA.ORB.init ().create_sequence_tc (0, org.omg.CORBA.ORB.init ().get_primitive_tc (TCKind.from_int(10))),
      null);
    // The discriminator TypeCode comes from EventAttributeTypeHelper, so the union's labels share
    // the enum defined there.
    TypeCode _disTC = net.jalnero.smgt.sae.event.EventAttributeTypeHelper.type ();
    return org.omg.CORBA.ORB.init ().create_union_tc(net.jalnero.smgt.sae.event.AttributeUnionHelper.id (), "AttributeUnion", _disTC, members);
  }

}

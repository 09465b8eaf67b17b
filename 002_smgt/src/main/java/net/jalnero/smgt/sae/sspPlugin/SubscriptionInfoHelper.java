/*
 * Marshals SubscriptionInfo to and from CORBA streams and Any values, and describes it with a
 * struct TypeCode. insert stamps the Any with type() before writing the fields. extract, the
 * holder and the skeleton all go through read and write, so these two must keep the same field
 * order.
 */
package net.jalnero.smgt.sae.sspPlugin;

public final class SubscriptionInfoHelper
{
  private static String  _id = "IDL:sspPlugin/SubscriptionInfo:1.0";

  public static void insert (org.omg.CORBA.Any any, SubscriptionInfo that)
  {
    any.type (type ());
    write (any.create_output_stream (), that);
  }

  public static SubscriptionInfo extract (org.omg.CORBA.Any any)
  {
    return read (any.create_input_stream ());
  }

  private static org.omg.CORBA.TypeCode __typeCode = null;
  public static org.omg.CORBA.TypeCode type ()
  {
    // The TypeCode is built on the first call and the same instance is returned afterwards.
    if (__typeCode == null)
    {
      // TCKind value 3 is tk_long, matching the 32-bit read_long and write_long used for both
      // members.
      __typeCode = org.omg.CORBA.ORB.init ().create_struct_tc (SubscriptionInfoHelper.id (), "SubscriptionInfo", new org.omg.CORBA.StructMember[] {
            new org.omg.CORBA.StructMember (
            "sessionTimeout",
            org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3)),
            null),
            new org.omg.CORBA.StructMember (
            "interimTime",
            org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3)),
            null)
      });
    }
    return __typeCode;
  }

  public static String id ()
  {
    return _id;
  }

  public static SubscriptionInfo read (org.omg.CORBA.portable.InputStream istream)
  {
    SubscriptionInfo value = new SubscriptionInfo ();
    // Read order must mirror write: sessionTimeout first, then interimTime; swapping only one side
    // would silently exchange the two values.
    value.sessionTimeout = istream.read_long ();
    value.interimTime = istream.read_long ();
    return value;
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, SubscriptionInfo value)
  {
    ostream.write_long (value.sessionTimeout);
    ostream.write_long (value.interimTime);
  }

}

/*
 * Converts NicSaeIdSocket values to and from CORBA Any values and portable streams, all tied to
 * one repository id string. type() builds a value TypeCode with two members on first use and
 * caches it, and insert takes the TypeCode from the value itself. read and write require CORBA 2.3
 * streams, and create obtains a new value from the factory registered with the ORB under id().
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.TypeCode;

public abstract class NicSaeIdSocketHelper
{
  /**
   * Cached TypeCode; stays null until the first type() call builds it.
   */
  private static TypeCode type = null;
  public static void insert (org.omg.CORBA.Any any, NicSaeIdSocket s)
  {
    any.insert_Value (s, s._type ());
  }
  public static NicSaeIdSocket extract (org.omg.CORBA.Any any)
  {
    return (NicSaeIdSocket)any.extract_Value ();
  }
  public static org.omg.CORBA.TypeCode type ()
  {
    if (type == null)
      {
	org.omg.CORBA.ValueMember[] members = new org.omg.CORBA.ValueMember [2];
	members[0] = new org.omg.CORBA.ValueMember ("", "IDL:hostName:1.0", "NicSaeIdSocket", "1.0", org.omg.CORBA.ORB.init ().create_string_tc (0), null, (short)0);
	members[1] = new org.omg.CORBA.ValueMember ("", "IDL:*primitive*:1.0", "NicSaeIdSocket", "1.0", org.omg.CORBA.ORB.init ().get_primitive_tc (org.omg.CORBA.TCKind.from_int (3)), null, (short)0);
	type = org.omg.CORBA.ORB.init ().create_value_tc ("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicSaeIdSocket:1.0", "NicSaeIdSocket", (short)0, null, members);
      }
    return type;
  }
  public static String id ()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicSaeIdSocket:1.0";
  }
  public static NicSaeIdSocket read (org.omg.CORBA.portable.InputStream istream)
  {
    // The cast throws ClassCastException if the stream is not a CORBA 2.3 portable stream.
    return (NicSaeIdSocket)((org.omg.CORBA_2_3.portable.InputStream)istream).read_value ("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicSaeIdSocket:1.0");
  }
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NicSaeIdSocket val)
  {
    ((org.omg.CORBA_2_3.portable.OutputStream)ostream).write_value (val, "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicSaeIdSocket:1.0");
  }
  public static NicSaeIdSocket create (org.omg.CORBA.ORB orb)
  {
    // The factory must already be registered with the ORB under id(); if none is found, create
    // throws MARSHAL with minor code 1 and COMPLETED_NO.
    NicSaeIdSocketValueFactory factory = (NicSaeIdSocketValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory (id ());
    if (factory == null)
      throw new org.omg.CORBA.MARSHAL (1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    return factory.create ();
  }
}

/*
 * Converts NicVr values to and from CORBA Any values and portable streams, identified by a single
 * repository id string. type() builds a value TypeCode with two string members on first use and
 * caches it. read and write require CORBA 2.3 streams, and create obtains a NicVr from the factory
 * registered with the ORB under id(), throwing MARSHAL with minor code 1 when none is registered.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

import org.omg.CORBA.TypeCode;

public abstract class NicVrHelper
{
  /**
   * Cached TypeCode; stays null until the first type() call builds it.
   */
  private static TypeCode type = null;
  public static void insert (org.omg.CORBA.Any any, NicVr s)
  {
    any.insert_Value (s, s._type ());
  }
  public static NicVr extract (org.omg.CORBA.Any any)
  {
    return (NicVr)any.extract_Value ();
  }
  public static org.omg.CORBA.TypeCode type ()
  {
    if (type == null)
      {
	org.omg.CORBA.ValueMember[] members = new org.omg.CORBA.ValueMember [2];
	members[0] = new org.omg.CORBA.ValueMember ("", "IDL:routerName:1.0", "NicVr", "1.0", org.omg.CORBA.ORB.init ().create_string_tc (0), null, (short)0);
	members[1] = new org.omg.CORBA.ValueMember ("", "IDL:vrName:1.0", "NicVr", "1.0", org.omg.CORBA.ORB.init ().create_string_tc (0), null, (short)0);
	type = org.omg.CORBA.ORB.init ().create_value_tc ("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicVr:1.0", "NicVr", (short)0, null, members);
      }
    return type;
  }
  public static String id ()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicVr:1.0";
  }
  public static NicVr read (org.omg.CORBA.portable.InputStream istream)
  {
    // The cast throws ClassCastException if the stream is not a CORBA 2.3 portable stream.
    return (NicVr)((org.omg.CORBA_2_3.portable.InputStream)istream).read_value ("IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicVr:1.0");
  }
  public static void write (org.omg.CORBA.portable.OutputStream ostream, NicVr val)
  {
    ((org.omg.CORBA_2_3.portable.OutputStream)ostream).write_value (val, "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicVr:1.0");
  }
  public static NicVr create (org.omg.CORBA.ORB orb)
  {
    NicVrValueFactory factory = (NicVrValueFactory)((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory (id ());
    if (factory == null)
      throw new org.omg.CORBA.MARSHAL (1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    return factory.create ();
  }
}

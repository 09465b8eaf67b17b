/*
 * Static CORBA helper for the server entry value type. It provides Any insertion and extraction, a
 * cached TypeCode, and value-stream reads and writes under one repository id. It also creates
 * instances through the factory the ORB has registered.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.Any;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
* NicServerInfoValHelper.java .
* Helper class for : NicServerInfoVal
*/
public abstract class NicServerInfoValHelper
{
  private static TypeCode type = null;

  public static void insert (Any a, NicServerInfoVal v)
  {
    // The type code comes from the value itself, so v must be non-null.
    a.insert_Value(v,v._type());
  }

  public static NicServerInfoVal extract (Any a)
  {
    return (NicServerInfoVal )a.extract_Value ();
  }

  /**
   * Built once, on the first call, from the default ORB and then reused. Its two string members
   * mirror serverName and tag in _write order.
   */
  public static TypeCode type ()
  {
    if (type == null)
      {
        ORB orb = ORB.init ();
        type = orb.create_value_tc ("IDL:net/jalnero/smgt/gateway/nic/protocol/NicServerInfoVal:1.0","NicServerInfoVal",(short)0, null,new ValueMember[]{new ValueMember("","IDL:serverName:1.0","NicServerInfoVal","1.0",orb.create_string_tc(0),null,(short)0),new ValueMember("","IDL:tag:1.0","NicServerInfoVal","1.0",orb.create_string_tc(0),null,(short)0)});
      }
    return type;
  }

  public static String id ()
  {
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/NicServerInfoVal:1.0";
  }

  public static NicServerInfoVal read (InputStream istream)
  {
    // With NicServerInfoValDefaultFactory registered for this id, the value read back is a
    // NicServerInfoImpl.
    return (NicServerInfoVal )((org.omg.CORBA_2_3.portable.InputStream )istream).read_value("IDL:net/jalnero/smgt/gateway/nic/protocol/NicServerInfoVal:1.0");
  }

  public static void write (OutputStream ostream, NicServerInfoVal value)
  {
    ((org.omg.CORBA_2_3.portable.OutputStream )ostream).write_value(value,"IDL:net/jalnero/smgt/gateway/nic/protocol/NicServerInfoVal:1.0");
  }

  public static NicServerInfoVal create(ORB orb)
  {
    org.omg.CORBA_2_3.ORB _orb = (org.omg.CORBA_2_3.ORB )orb;
    net.jalnero.smgt.gateway.nic.protocol.NicServerInfoValValueFactory valuefactory = (net.jalnero.smgt.gateway.nic.protocol.NicServerInfoValValueFactory )_orb.lookup_value_factory( id() );
    // When no factory is registered for this id, this raises MARSHAL with minor code 1 and
    // COMPLETED_NO, since nothing was created.
    if (valuefactory == null)
      throw new MARSHAL( 1, CompletionStatus.COMPLETED_NO );
    return valuefactory.create();
  }

}

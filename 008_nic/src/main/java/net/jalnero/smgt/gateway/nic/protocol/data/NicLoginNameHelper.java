/*
 * Static helpers for moving NicLoginName values through CORBA: putting them into and taking them
 * out of an Any, reading and writing them as values tagged with the repository id from id(),
 * building the value TypeCode once, and creating an instance through the value factory registered
 * with the ORB under that id.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicLoginNameHelper
{
  /**
   * Cached TypeCode; stays null until the first call to type() builds it, and later calls return
   * the same object.
   */
  private static org.omg.CORBA.TypeCode type = null;

  public static void insert (org.omg.CORBA.Any a, net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName v)
  {
    a.insert_Value (v, v._type ());
  }

  public static net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName extract (org.omg.CORBA.Any a) {
              return (net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName)a.extract_Value ();
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    if (type == null) {

      // Describes a concrete value type with no base type and two private unbounded string
      // members, identified as name and domain, in the same order NicLoginName._write uses.
      type = org.omg.CORBA.ORB.init().create_value_tc (id (), "NicLoginName", org.omg.CORBA.VM_NONE.value, null, 
              new org.omg.CORBA.ValueMember[]{
                       new org.omg.CORBA.ValueMember ("",
                                                      "IDL:name:1.0",
                                                      "NicLoginName",
                                                      "1.0",
                                                      org.omg.CORBA.ORB.init().create_string_tc (0),
                                                      null,
                                                      org.omg.CORBA.PRIVATE_MEMBER.value),
                       new org.omg.CORBA.ValueMember ("",
                                                      "IDL:domain:1.0",
                                                      "NicLoginName",
                                                      "1.0",
                                                      org.omg.CORBA.ORB.init().create_string_tc (0),
                                                      null,
                                                      org.omg.CORBA.PRIVATE_MEMBER.value)});
    }
    return type;
  }

  public static String id ()
{
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicLoginName:1.0";
  }

  public static net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName read (org.omg.CORBA.portable.InputStream is) 
{
    // Only the CORBA 2.3 stream offers read_value, hence the cast; id() is passed as the expected
    // repository id and the result is cast back to NicLoginName.
    return (net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName)((org.omg.CORBA_2_3.portable.InputStream) is).read_value (id());
  }

  public static void write (org.omg.CORBA.portable.OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName val) {
    ((org.omg.CORBA_2_3.portable.OutputStream) os).write_value (val, id());
  }

  public static net.jalnero.smgt.gateway.nic.protocol.data.NicLoginName create (org.omg.CORBA.ORB orb) {
    NicLoginNameValueFactory f = (NicLoginNameValueFactory) ((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory (id());
    // With no factory registered under id(), throws MARSHAL with minor code 1 and COMPLETED_NO, so
    // a factory such as NicLoginNameDefaultFactory must be registered before this is called.
    if (f == null) {
      throw new org.omg.CORBA.MARSHAL (1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
    return f.create();
  }
}

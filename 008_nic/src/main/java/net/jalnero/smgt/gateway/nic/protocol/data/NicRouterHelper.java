/*
 * Static helpers for moving NicRouter values through CORBA: Any insertion and extraction, reading
 * and writing as values tagged with the repository id from id(), a lazily built value TypeCode,
 * and creation through the value factory registered with the ORB under that id.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicRouterHelper
{
  /**
   * Cached TypeCode; null until type() first builds it, then reused by every later call.
   */
  private static org.omg.CORBA.TypeCode type = null;

  public static void insert (org.omg.CORBA.Any a, net.jalnero.smgt.gateway.nic.protocol.data.NicRouter v)
  {
    a.insert_Value (v, v._type ());
  }

  public static net.jalnero.smgt.gateway.nic.protocol.data.NicRouter extract (org.omg.CORBA.Any a) {
              return (net.jalnero.smgt.gateway.nic.protocol.data.NicRouter)a.extract_Value ();
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    if (type == null) {

      // Describes a concrete value type with no base type and one private unbounded string member
      // identified as routerName, matching NicRouter._write.
      type = org.omg.CORBA.ORB.init().create_value_tc (id (), "NicRouter", org.omg.CORBA.VM_NONE.value, null, 
              new org.omg.CORBA.ValueMember[]{
                       new org.omg.CORBA.ValueMember ("",
                                                      "IDL:routerName:1.0",
                                                      "NicRouter",
                                                      "1.0",
                                                      org.omg.CORBA.ORB.init().create_string_tc (0),
                                                      null,
                                                      org.omg.CORBA.PRIVATE_MEMBER.value)});
    }
    return type;
  }

  public static String id ()
{
    return "IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicRouter:1.0";
  }

  public static net.jalnero.smgt.gateway.nic.protocol.data.NicRouter read (org.omg.CORBA.portable.InputStream is) 
{
    // The CORBA 2.3 stream is needed for read_value; id() is the expected repository id and the
    // result is cast to NicRouter.
    return (net.jalnero.smgt.gateway.nic.protocol.data.NicRouter)((org.omg.CORBA_2_3.portable.InputStream) is).read_value (id());
  }

  public static void write (org.omg.CORBA.portable.OutputStream os, net.jalnero.smgt.gateway.nic.protocol.data.NicRouter val) {
    ((org.omg.CORBA_2_3.portable.OutputStream) os).write_value (val, id());
  }

  public static net.jalnero.smgt.gateway.nic.protocol.data.NicRouter create (org.omg.CORBA.ORB orb) {
    NicRouterValueFactory f = (NicRouterValueFactory) ((org.omg.CORBA_2_3.ORB)orb).lookup_value_factory (id());
    // A missing factory under id() raises MARSHAL with minor code 1 and COMPLETED_NO, so
    // NicRouterDefaultFactory or another NicRouterValueFactory must be registered first.
    if (f == null) {
      throw new org.omg.CORBA.MARSHAL (1, org.omg.CORBA.CompletionStatus.COMPLETED_NO);
    }
    return f.create();
  }
}

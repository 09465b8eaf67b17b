/*
 * Abstract CORBA value holding one router name, marshalled as a single string by _write and _read
 * and typed through NicRouterHelper; subclasses supply getRouterName.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicRouter implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{
  private String[] _truncatable_ids;
  protected String routerName;

  public abstract String getRouterName();
  public void _write (org.omg.CORBA.portable.OutputStream os) {
    os.write_string (routerName);
  }
 
  public void _read (org.omg.CORBA.portable.InputStream is) {
    routerName = is.read_string();
  }

  public String[] _truncatable_ids () 
{
    return _truncatable_ids;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NicRouterHelper.type ();
  }

  /**
   * Run by the constructor: sets the repository id reported by _truncatable_ids and starts
   * routerName empty, so a fresh value writes an empty string rather than null.
   */
  private final void this_()
  {
    _truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicRouter:1.0"};
routerName = "";
  }

  public NicRouter ()
{
    this_();
  }

} // class NicRouter

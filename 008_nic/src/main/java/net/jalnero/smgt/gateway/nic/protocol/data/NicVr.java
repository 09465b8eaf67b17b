/*
 * Abstract CORBA value holding a router name and a virtual router name, streamed as two strings.
 * _write and _read must keep the same order, routerName then vrName, or the fields swap on the
 * other side. The constructor sets both names to empty strings and the truncatable id list to this
 * type's repository id.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicVr implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{

  private String _truncatable_ids[];
  public abstract String getRouterName();
  public abstract String getVirtualRouterName();

  protected String routerName;
  protected String vrName;

  public void _write (org.omg.CORBA.portable.OutputStream _os)
  {
    _os.write_string (routerName);
    _os.write_string (vrName);
  }

  public void _read (org.omg.CORBA.portable.InputStream _is)
  {
    routerName = _is.read_string ();
    vrName = _is.read_string ();
  }

  public String[] _truncatable_ids ()
  {
    return _truncatable_ids;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NicVrHelper.type ();
  }

  private final void this_ ()
  {
    _truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicVr:1.0"};

    routerName = "";
    vrName = "";
  }

  public NicVr ()
  {
    this_ ();
  }
}

/*
 * Abstract CORBA value holding a login name and its domain, which marshals itself as two strings
 * and reports its type code through NicLoginNameHelper; subclasses supply the getters.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicLoginName implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{
  private String[] _truncatable_ids;
  protected String name;
  protected String domain;

  public abstract String getName();
  public abstract String getDomain();
  public void _write (org.omg.CORBA.portable.OutputStream os) {
    os.write_string (name);
    os.write_string (domain);
  }
 
  /**
   * Reads the fields in the same order _write sends them, name before domain, so swapping either
   * side would mix up the two strings.
   */
  public void _read (org.omg.CORBA.portable.InputStream is) {
    name = is.read_string();
    domain = is.read_string();
  }

  public String[] _truncatable_ids () 
{
    return _truncatable_ids;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NicLoginNameHelper.type ();
  }

  private final void this_()
  {
    _truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicLoginName:1.0"};
name = "";
domain = "";
  }

  public NicLoginName ()
{
    this_();
  }

} // class NicLoginName

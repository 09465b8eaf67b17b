/*
 * Abstract CORBA value holding a host name and port number, written by _write and read by _read as
 * a string followed by a 32-bit CORBA long and typed through NicSaeIdSocketHelper; subclasses
 * supply the getters.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicSaeIdSocket implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{
  private String[] _truncatable_ids;
  protected String hostName;
  protected int portNumber;

  public abstract String getHostName();
  public abstract int getPortNumber();
  public void _write (org.omg.CORBA.portable.OutputStream os) {
    os.write_string (hostName);
    os.write_long (portNumber);
  }
 
  /**
   * Must mirror _write exactly: the string first, then the long, or the port bytes would be read
   * as part of the host name.
   */
  public void _read (org.omg.CORBA.portable.InputStream is) {
    hostName = is.read_string();
    portNumber = is.read_long();
  }

  public String[] _truncatable_ids () 
{
    return _truncatable_ids;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NicSaeIdSocketHelper.type ();
  }

  /**
   * Starts hostName empty; portNumber is not set here, so a fresh value holds the int default 0.
   */
  private final void this_()
  {
    _truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicSaeIdSocket:1.0"};
hostName = "";
  }

  public NicSaeIdSocket ()
{
    this_();
  }

} // class NicSaeIdSocket

/*
 * Abstract CORBA value holding one reference string, marshalled as a single string by _write and
 * _read and typed through NicSaeIdCorbaRefHelper; subclasses supply getReference.
 */
package net.jalnero.smgt.gateway.nic.protocol.data;

public abstract class NicSaeIdCorbaRef implements org.omg.CORBA.portable.StreamableValue, net.jalnero.smgt.gateway.nic.protocol.data.NicNetworkData
{
  private String[] _truncatable_ids;
  protected String reference;

  public abstract String getReference();
  public void _write (org.omg.CORBA.portable.OutputStream os) {
    os.write_string (reference);
  }
 
  public void _read (org.omg.CORBA.portable.InputStream is) {
    reference = is.read_string();
  }

  public String[] _truncatable_ids () 
{
    return _truncatable_ids;
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return NicSaeIdCorbaRefHelper.type ();
  }

  /**
   * Run by the constructor: sets the repository id returned by _truncatable_ids and starts
   * reference empty, so a fresh value marshals an empty string rather than null.
   */
  private final void this_()
  {
    _truncatable_ids = new String[] {"IDL:net/jalnero/smgt/gateway/nic/protocol/data/NicSaeIdCorbaRef:1.0"};
reference = "";
  }

  public NicSaeIdCorbaRef ()
{
    this_();
  }

} // class NicSaeIdCorbaRef

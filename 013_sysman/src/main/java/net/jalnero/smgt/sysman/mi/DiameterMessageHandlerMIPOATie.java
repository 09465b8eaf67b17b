/*
 * Serves DiameterMessageHandlerMI calls by forwarding the reads of msgHandled, msgDropped,
 * msgReceived, totalMsgHandleTime and getClassName to the object held in _delegate. That object
 * therefore need not extend the POA base class itself. An optional POA given at construction
 * replaces the default one used when the servant is activated.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class DiameterMessageHandlerMIPOATie extends DiameterMessageHandlerMIPOA
{
  public DiameterMessageHandlerMI _this() { return DiameterMessageHandlerMIHelper.narrow(_this_object()); }
  public DiameterMessageHandlerMI _this(org.omg.CORBA.ORB orb) { return DiameterMessageHandlerMIHelper.narrow(_this_object(orb)); }
  private DiameterMessageHandlerMIOperations _delegate;
  public DiameterMessageHandlerMIOperations _delegate() { return _delegate; }
  public void _delegate(DiameterMessageHandlerMIOperations delegate) { _delegate = delegate; }

  private POA _poa;
  /**
   * Returns the POA passed to the two-argument constructor. When none was given, it falls back to
   * the Servant default, the ORB's root POA.
   */
  public POA _default_POA() {
    if (_poa != null) {
      return _poa;
    } else {
    return super._default_POA();
  }

}
  public int msgHandled()
    {  return _delegate.msgHandled();}
  public int msgDropped()
    {  return _delegate.msgDropped();}
  public String getClassName()
    {  return _delegate.getClassName();}
  public long totalMsgHandleTime()
    {  return _delegate.totalMsgHandleTime();}
  public int msgReceived()
    {  return _delegate.msgReceived();}

  public DiameterMessageHandlerMIPOATie(DiameterMessageHandlerMIOperations delegate) {
    _delegate = delegate;
  }
  public DiameterMessageHandlerMIPOATie(DiameterMessageHandlerMIOperations delegate, org.omg.PortableServer.POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
} // class DiameterMessageHandlerMIPOATie

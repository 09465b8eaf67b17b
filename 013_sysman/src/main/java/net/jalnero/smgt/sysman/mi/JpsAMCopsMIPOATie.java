/*
 * Serves JpsAMCopsMI calls by forwarding every accessor, getClassName included, to a
 * JpsAMCopsMIOperations delegate, so the implementation need not extend JpsAMCopsMIPOA. The
 * delegate can be swapped at runtime through _delegate(...), and later calls then go to the new
 * one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class JpsAMCopsMIPOATie extends JpsAMCopsMIPOA
{
  public JpsAMCopsMI _this() { return JpsAMCopsMIHelper.narrow(_this_object()); }
  public JpsAMCopsMI _this(org.omg.CORBA.ORB orb) { return JpsAMCopsMIHelper.narrow(_this_object(orb)); }
  private JpsAMCopsMIOperations _delegate;
  public JpsAMCopsMIOperations _delegate() { return _delegate; }
  public void _delegate(JpsAMCopsMIOperations delegate) { _delegate = delegate; }

  private POA _poa;
  /**
   * Returns the POA given to the two-argument constructor. When none was given, it returns the
   * Servant default, the ORB's root POA.
   */
  public POA _default_POA() {
    if (_poa != null) {
      return _poa;
    } else {
    return super._default_POA();
  }

}
  public int decsDiscarded()
    {  return _delegate.decsDiscarded();}
  public int upTime()
    {  return _delegate.upTime();}
  public int amPort()
    {  return _delegate.amPort();}
  public int sscsReceived()
    {  return _delegate.sscsReceived();}
  public String amAddress()
    {  return _delegate.amAddress();}
  public int rptsSent()
    {  return _delegate.rptsSent();}
  public String copsVersion()
    {  return _delegate.copsVersion();}
  public int decsReceived()
    {  return _delegate.decsReceived();}
  public String getClassName()
    {  return _delegate.getClassName();}
  public int decsRejected()
    {  return _delegate.decsRejected();}
  public int ssqsReceived()
    {  return _delegate.ssqsReceived();}
  public int invalidDecsReceived()
    {  return _delegate.invalidDecsReceived();}

  /**
   * With this constructor _poa stays null, so _default_POA falls back to the Servant default.
   */
  public JpsAMCopsMIPOATie(JpsAMCopsMIOperations delegate) {
    _delegate = delegate;
  }
  public JpsAMCopsMIPOATie(JpsAMCopsMIOperations delegate, org.omg.PortableServer.POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
} // class JpsAMCopsMIPOATie

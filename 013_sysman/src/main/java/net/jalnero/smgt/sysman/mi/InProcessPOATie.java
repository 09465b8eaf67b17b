/*
 * Lets an InProcessOperations object serve InProcess calls without subclassing InProcessPOA. ping
 * and registerAll are forwarded to _delegate, and an optional POA overrides the default one.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.PortableServer.POA;

public class InProcessPOATie extends InProcessPOA
{
  public InProcess _this() { return InProcessHelper.narrow(_this_object()); }
  public InProcess _this(org.omg.CORBA.ORB orb) { return InProcessHelper.narrow(_this_object(orb)); }
  private InProcessOperations _delegate;
  public InProcessOperations _delegate() { return _delegate; }
  public void _delegate(InProcessOperations delegate) { _delegate = delegate; }

  private POA _poa;
  /**
   * Uses the POA from the two-argument constructor, or else the Servant default, the ORB's root
   * POA.
   */
  public POA _default_POA() {
    if (_poa != null) {
      return _poa;
    } else {
    return super._default_POA();
  }

}
  public void ping()
    {   _delegate.ping();}
  public void registerAll()
    {   _delegate.registerAll();}

  public InProcessPOATie(InProcessOperations delegate) {
    _delegate = delegate;
  }
  public InProcessPOATie(InProcessOperations delegate, org.omg.PortableServer.POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
} // class InProcessPOATie

/*
 * Adapts any PolicyEngineMIOperations implementation into a servant by forwarding each dispatched
 * operation to the delegate. The delegate can be swapped through _delegate, and a POA passed to
 * the constructor replaces the default POA.
 */
package net.jalnero.smgt.sysman.mi;

public class PolicyEngineMIPOATie extends PolicyEngineMIPOA {
  /**
   * Needs a value before requests arrive, since a null delegate makes each forwarded call throw
   * NullPointerException.
   */
  private PolicyEngineMIOperations _delegate;

  private org.omg.PortableServer.POA _poa;
  public PolicyEngineMI _this() {
    return PolicyEngineMIHelper.narrow(_this_object());
  }
  public PolicyEngineMI _this(org.omg.CORBA.ORB orb) {
    return PolicyEngineMIHelper.narrow(_this_object(orb));
  }
  public PolicyEngineMIOperations _delegate() {
    return _delegate;
  }
  public void _delegate(PolicyEngineMIOperations delegate) {
    _delegate = delegate;
  }
  public org.omg.PortableServer.POA _default_POA() {
    // Falls back to the Servant default when no POA was supplied.
    if (_poa != null) {
      return _poa;
    } else {
      return super._default_POA();
    }
  }
  public int numberPGMods() {
    return _delegate.numberPGMods();
  }
  public int avgICModProcTime() {
    return _delegate.avgICModProcTime();
  }
  public int numberICMods() {
    return _delegate.numberICMods();
  }
  public int upTime() {
    return _delegate.upTime();
  }
  public String getClassName() {
    return _delegate.getClassName();
  }
  public int avgPGModProcTime() {
    return _delegate.avgPGModProcTime();
  }
  
  public PolicyEngineMIPOATie(PolicyEngineMIOperations delegate) {
    _delegate = delegate;
  }
  public PolicyEngineMIPOATie(PolicyEngineMIOperations delegate, org.omg.PortableServer.POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
}

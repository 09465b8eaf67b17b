/*
 * Lets an object that implements only PolicyDecisionPointMIOperations act as a servant. Each
 * operation the skeleton dispatches is forwarded to the delegate, which can be replaced at
 * runtime, and an optional POA given at construction overrides the default one.
 */
package net.jalnero.smgt.sysman.mi;

public class PolicyDecisionPointMIPOATie extends PolicyDecisionPointMIPOA {
  /**
   * Must be set before requests arrive; while it is null every forwarded operation throws
   * NullPointerException.
   */
  private PolicyDecisionPointMIOperations _delegate;

  private org.omg.PortableServer.POA _poa;
  public PolicyDecisionPointMI _this() {
    return PolicyDecisionPointMIHelper.narrow(_this_object());
  }
  public PolicyDecisionPointMI _this(org.omg.CORBA.ORB orb) {
    return PolicyDecisionPointMIHelper.narrow(_this_object(orb));
  }
  public PolicyDecisionPointMIOperations _delegate() {
    return _delegate;
  }
  public void _delegate(PolicyDecisionPointMIOperations delegate) {
    _delegate = delegate;
  }
  public org.omg.PortableServer.POA _default_POA() {
    // Without a POA from the constructor, the Servant default is used.
    if (_poa != null) {
      return _poa;
    } else {
      return super._default_POA();
    }
  }
  public int numberDefaultDecisions() {
    return _delegate.numberDefaultDecisions();
  }
  public int upTime() {
    return _delegate.upTime();
  }
  public String getClassName() {
    return _delegate.getClassName();
  }
  public int numberErrors() {
    return _delegate.numberErrors();
  }
  public int numberServiceDecisions() {
    return _delegate.numberServiceDecisions();
  }
  
  public PolicyDecisionPointMIPOATie(PolicyDecisionPointMIOperations delegate) {
    _delegate = delegate;
  }
  public PolicyDecisionPointMIPOATie(PolicyDecisionPointMIOperations delegate, org.omg.PortableServer.POA poa) {
    _delegate = delegate;
    _poa = poa;
  }
}

/*
 * Holds one SAE action as a mutable struct, an integer operation code plus a service name, which
 * ActionHelper marshals.
 */
package net.jalnero.smgt.sae.sae;

/**
 * SAE action.
 */
public final class Action implements org.omg.CORBA.portable.IDLEntity {

  public int operation;

  /**
   * name of service
   */
  public java.lang.String serviceName;
  /**
   * A no-argument Action starts with an empty serviceName instead of null.
   */
  private void initFields() {
    serviceName = "";
  }
  public Action() {
    initFields();
  }
  public Action(int _operation, java.lang.String _serviceName) {
    initFields();
    operation = _operation;
    serviceName = _serviceName;
  }
}

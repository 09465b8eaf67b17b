package net.jalnero.smgt.sae.sae;

/**
 * tuple of IP addr, intf name and VR name
 */
public final class AddrInterfaceName implements org.omg.CORBA.portable.IDLEntity {

  /**
   * IP address
   */
  public java.lang.String ipAddress;

  /**
   * Interface name
   */
  public java.lang.String intfName;

  /**
   * VR of intf
   */
  public java.lang.String vrName;
  /**
   * All three strings start empty rather than null. The three-argument constructor overwrites them
   * with whatever is passed, null included.
   */
  private void initFields() {
    ipAddress = "";
    intfName = "";
    vrName = "";
  }
  public AddrInterfaceName() {
    initFields();
  }
  public AddrInterfaceName(java.lang.String _ipAddress, java.lang.String _intfName, java.lang.String _vrName) {
    initFields();
    ipAddress = _ipAddress;
    intfName = _intfName;
    vrName = _vrName;
  }
}

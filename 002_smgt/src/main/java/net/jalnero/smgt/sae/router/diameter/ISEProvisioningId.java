package net.jalnero.smgt.sae.router.diameter;

import net.jalnero.smgt.policy.po.ProvisioningID;

/**
 * Instances of the class are used to represent ISE provisioning IDs.
 *
 */
public class ISEProvisioningId implements ProvisioningID {

  // Uniquely indentifies this class for serialization.
  static final long serialVersionUID = 7026893217106878931L;

  /**
   * Set once, from the generator, in the constructor, so it is never null.
   */
  private Long id;

  public String toString() {
    return new StringBuffer("ISEProvisioningId#").append(id).toString();
  }

  public String getInstanceId() {
    return id.toString();
  }

  /**
   * The same prefix that toString puts before the id.
   */
  public String getContainerId() {
    return "ISEProvisioningId#";
  }

  public Long getId() {
    return id;
  }


  public ISEProvisioningId(IdGenerator idGen) {
    this.id = idGen.nextId();
  }
}

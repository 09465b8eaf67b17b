package net.jalnero.smgt.sae.sae;

/**
 * SAE DHCP attribute as a name-value pair.
 */
public final class DhcpAttribute implements org.omg.CORBA.portable.IDLEntity {

  /**
   * attribut name
   */
  public java.lang.String name;

  /**
   * attribut value
   */
  public java.lang.String value;
  /**
   * Both strings start empty. The two-argument constructor stores its arguments as given, null
   * included.
   */
  private void initFields() {
    name = "";
    value = "";
  }
  public DhcpAttribute() {
    initFields();
  }
  public DhcpAttribute(java.lang.String _name, java.lang.String _value) {
    initFields();
    name = _name;
    value = _value;
  }
}

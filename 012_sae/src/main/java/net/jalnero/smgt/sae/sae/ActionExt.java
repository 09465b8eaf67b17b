package net.jalnero.smgt.sae.sae;

/**
 * SAE action (extended), which also carries attributes.
 */
public final class ActionExt implements org.omg.CORBA.portable.IDLEntity {

  public int operation;

  /**
   * name of service
   */
  public java.lang.String serviceName;

  /**
   * list of attribute values
   */
  public net.jalnero.smgt.sae.sae.Attr attributes[];
  /**
   * attributes stays null here and must be set before writing, because the sequence writer reads
   * its length.
   */
  private void initFields() {
    serviceName = "";
  }
  public ActionExt() {
    initFields();
  }
  public ActionExt(int _operation, java.lang.String _serviceName, net.jalnero.smgt.sae.sae.Attr[] _attributes) {
    initFields();
    operation = _operation;
    serviceName = _serviceName;
    attributes = _attributes;
  }
}

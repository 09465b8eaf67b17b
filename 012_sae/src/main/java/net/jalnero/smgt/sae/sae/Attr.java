/*
 * Holds an attribute name and its array of string values. Only name gets a default, so values
 * stays null until it is set.
 */
package net.jalnero.smgt.sae.sae;

public final class Attr implements org.omg.CORBA.portable.IDLEntity {
  public java.lang.String name;
  public java.lang.String[] values;
  private void initFields() {
    name = "";
  }
  public Attr() {
    initFields();
  }
  public Attr(java.lang.String _name, java.lang.String[] _values) {
    initFields();
    name = _name;
    values = _values;
  }
}

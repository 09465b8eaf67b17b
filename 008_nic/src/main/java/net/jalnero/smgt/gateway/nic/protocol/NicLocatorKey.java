/*
 * Holds a lookup key string with constraint and extra-information attribute arrays. The no-arg
 * constructor sets the key to an empty string and leaves both arrays null.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * A description of a key to lookup.
 */

final public class NicLocatorKey implements org.omg.CORBA.portable.IDLEntity
 {
  public java.lang.String key;
  public Attr[] constraints;
  public Attr[] extraInfo;
private final void initFields(){
  key = new String ("");
  }
 public NicLocatorKey()
  {
    initFields();
  }

  public NicLocatorKey(java.lang.String _key,Attr[] _constraints,
                       Attr[] _extraInfo)
  {
    initFields();
    key = _key;
    constraints = _constraints;
    extraInfo = _extraInfo;
  }
}

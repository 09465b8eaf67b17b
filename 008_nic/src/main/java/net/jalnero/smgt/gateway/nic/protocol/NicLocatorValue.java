/*
 * Carries one located value string with intermediate-value and extra-information attribute arrays.
 * The no-arg constructor sets the value to an empty string and leaves both arrays null.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * A description of a value associated with the key.
 */
final public class NicLocatorValue implements org.omg.CORBA.portable.IDLEntity
{
  public java.lang.String value;
  public Attr[] interimValues;
  public Attr[] extraInfo;
private final void initFields(){
  value = new String ("");
  }
 public NicLocatorValue()
  {
    initFields();
  }

  public NicLocatorValue(java.lang.String _value,Attr[] _interimValues,
                         Attr[] _extraInfo)
  {
    initFields();
    value = _value;
    interimValues = _interimValues;
    extraInfo = _extraInfo;
  }
}

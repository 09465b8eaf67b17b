/*
 * Pairs one requested key with its found values and a failure cause; every field stays null until
 * it is assigned.
 */
package net.jalnero.smgt.gateway.nic.protocol;

/**
 * A description of a result of a lookup.
 */

final public class NicLocatorResult implements org.omg.CORBA.portable.IDLEntity
 {
  public  NicLocatorKey key;
  public  NICExceptionInfo failureCause;
  public  NicLocatorValue[] value;
  public NicLocatorResult()
   { }

  public NicLocatorResult(NicLocatorKey _key, NICExceptionInfo _failureCause, NicLocatorValue[] _value)
  {
    key = _key;
    failureCause = _failureCause;
    value = _value;
  }
 }

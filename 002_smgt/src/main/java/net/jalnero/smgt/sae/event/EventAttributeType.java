/*
 * Enum-style class naming which branch of AttributeUnion is active, with codes 0 to 3 each tied to
 * one shared instance. from_int maps a code to its instance and throws BAD_PARAM for any other
 * value. readResolve routes Java deserialization through from_int so that == against the constants
 * keeps working.
 */
package net.jalnero.smgt.sae.event;

import java.io.ObjectStreamException;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.portable.IDLEntity;

public final class EventAttributeType implements IDLEntity
{
  private int __value = -1;

  /**
   * AttributeUnionHelper switches on these int codes, and EventAttributeTypeHelper lists the names
   * in the same order.
   */
  public static final int _EAT_LONG = 0;
  public static final EventAttributeType EAT_LONG = new EventAttributeType(_EAT_LONG);
  public static final int _EAT_LONG_LONG = 1;
  public static final EventAttributeType EAT_LONG_LONG = new EventAttributeType(_EAT_LONG_LONG);
  public static final int _EAT_STRING = 2;
  public static final EventAttributeType EAT_STRING = new EventAttributeType(_EAT_STRING);
  public static final int _EAT_OPAQUE = 3;
  public static final EventAttributeType EAT_OPAQUE = new EventAttributeType(_EAT_OPAQUE);

  public final int value ()
  {
    return __value;
  }

  public static final EventAttributeType from_int (int value)
  {
    switch (value)
    {
      case _EAT_LONG:
        return EAT_LONG;
      case _EAT_LONG_LONG:
        return EAT_LONG_LONG;
      case _EAT_STRING:
        return EAT_STRING;
      case _EAT_OPAQUE:
        return EAT_OPAQUE;
      default:
        throw new BAD_PARAM ();
    }
  }

  protected EventAttributeType (int value)
  {
    __value = value;
  } 
  final Object readResolve() throws ObjectStreamException {
    return from_int(value());
  }
} // class EventAttributeType

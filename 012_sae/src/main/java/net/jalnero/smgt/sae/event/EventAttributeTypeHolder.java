/*
 * Wraps one EventAttributeType value in the CORBA holder pattern so it can be passed as an out or
 * inout parameter. The TypeCode, reading and writing are all handed to EventAttributeTypeHelper.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EventAttributeTypeHolder
  implements Streamable
{
  public EventAttributeType value;

  public EventAttributeTypeHolder()
  {
  }

  public EventAttributeTypeHolder(EventAttributeType initial)
  {
    this.value = initial;
  }

  public final TypeCode _type() {
    return EventAttributeTypeHelper.type();
  }

  /**
   * Replaces value with what the helper unmarshals, and drops the previous value.
   */
  public final void _read(InputStream i) {
    this.value = EventAttributeTypeHelper.read(i);
  }

  public final void _write(OutputStream o) {
    EventAttributeTypeHelper.write(o, this.value);
  }
}

/*
 * Wraps one EventNotification reference in the CORBA holder pattern for out and inout parameters.
 * The TypeCode and marshalling come from EventNotificationHelper.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class EventNotificationHolder
  implements Streamable
{
  public EventNotification value;

  public EventNotificationHolder()
  {
  }

  public EventNotificationHolder(EventNotification initial)
  {
    this.value = initial;
  }

  public final TypeCode _type() {
    return EventNotificationHelper.type();
  }

  /**
   * Unmarshals through the helper, so the stored reference is already narrowed or null.
   */
  public final void _read(InputStream i) {
    this.value = EventNotificationHelper.read(i);
  }

  public final void _write(OutputStream o) {
    EventNotificationHelper.write(o, this.value);
  }
}

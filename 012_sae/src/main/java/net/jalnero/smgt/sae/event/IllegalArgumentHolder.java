/*
 * Wraps one IllegalArgument in the CORBA holder pattern so it can travel as an out or inout
 * parameter. It relies on IllegalArgumentHelper for its TypeCode and wire format.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class IllegalArgumentHolder
  implements Streamable
{
  public IllegalArgument value;

  public IllegalArgumentHolder()
  {
  }

  public IllegalArgumentHolder(IllegalArgument initial)
  {
    this.value = initial;
  }

  public final TypeCode _type() {
    return IllegalArgumentHelper.type();
  }

  /**
   * Consumes the repository id as well as the message, as IllegalArgumentHelper.read requires.
   */
  public final void _read(InputStream i) {
    this.value = IllegalArgumentHelper.read(i);
  }

  public final void _write(OutputStream o) {
    IllegalArgumentHelper.write(o, this.value);
  }
}

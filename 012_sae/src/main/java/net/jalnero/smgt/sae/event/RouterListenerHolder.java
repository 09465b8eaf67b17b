/*
 * Wraps one RouterListener reference in the CORBA holder pattern for out and inout parameters. The
 * TypeCode and marshalling come from RouterListenerHelper.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class RouterListenerHolder
  implements Streamable
{
  public RouterListener value;

  public RouterListenerHolder()
  {
  }

  public RouterListenerHolder(RouterListener initial)
  {
    this.value = initial;
  }

  public final TypeCode _type() {
    return RouterListenerHelper.type();
  }

  public final void _read(InputStream i) {
    // Stores the narrowed reference, or null when the stream carries a null object.
    this.value = RouterListenerHelper.read(i);
  }

  public final void _write(OutputStream o) {
    RouterListenerHelper.write(o, this.value);
  }
}

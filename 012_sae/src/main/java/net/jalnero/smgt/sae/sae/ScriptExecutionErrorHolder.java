/*
 * Holds a ScriptExecutionError so it can travel as a Streamable. Reading and writing go through
 * ScriptExecutionErrorHelper, which puts the repository id in front of the message.
 */
package net.jalnero.smgt.sae.sae;

/**  * Holder for a ScriptExecutionError value.  
*/
public final class ScriptExecutionErrorHolder implements org.omg.CORBA.portable.Streamable
{
  public net.jalnero.smgt.sae.sae.ScriptExecutionError value = null;

  public ScriptExecutionErrorHolder ()
  {
  }

  public ScriptExecutionErrorHolder (net.jalnero.smgt.sae.sae.ScriptExecutionError initialValue)
  {
    value = initialValue;
  }

  public final void _read (org.omg.CORBA.portable.InputStream i)
  {
    // Throws MARSHAL when the stream's id is not this exception's, and value then keeps its old
    // content.
    value = net.jalnero.smgt.sae.sae.ScriptExecutionErrorHelper.read (i);
  }

  public final void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.sae.ScriptExecutionErrorHelper.write (o, value);
  }

  public final org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.sae.ScriptExecutionErrorHelper.type ();
  }

}

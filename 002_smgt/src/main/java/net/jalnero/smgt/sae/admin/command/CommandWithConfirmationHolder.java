/*
 * CORBA holder that carries one CommandWithConfirmation for out and inout parameters, handing
 * reading, writing and the type code to CommandWithConfirmationCodec.
 */
package net.jalnero.smgt.sae.admin.command;

public final class CommandWithConfirmationHolder implements org.omg.CORBA.portable.Streamable
{
  /**
   * Null until assigned; it must be set before _write, because the codec calls value() on it.
   */
  public net.jalnero.smgt.sae.admin.command.CommandWithConfirmation value = null;

  public CommandWithConfirmationHolder ()
  {
  }

  public CommandWithConfirmationHolder (net.jalnero.smgt.sae.admin.command.CommandWithConfirmation initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return net.jalnero.smgt.sae.admin.command.CommandWithConfirmationCodec.getTypeCode ();
  }

}

/*
 * Streamable wrapper that lets a CommandException be passed as an IDL out or inout value, with all
 * marshalling delegated to CommandExceptionHelper.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class CommandExceptionHolder implements Streamable
{
  /**
   * Stays null until set or read. _write with a null value fails inside the helper when it reads
   * message.
   */
  public CommandException value;

  public CommandExceptionHolder()
  {
  }

  public CommandExceptionHolder(CommandException initial)
  {
    value = initial;
  }

  public TypeCode _type()
  {
    return CommandExceptionHelper.type();
  }

  public void _read(InputStream istream)
  {
    value = CommandExceptionHelper.read(istream);
  }

  public void _write(OutputStream ostream)
  {
    CommandExceptionHelper.write(ostream, value);
  }

}

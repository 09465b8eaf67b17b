/*
 * A CORBA user exception raised by Admin operations that carries one text field, message, which
 * defaults to an empty string.
 */
package net.jalnero.smgt.sae.admin;

import org.omg.CORBA.UserException;

public final class CommandException extends UserException
{
  public String message;

  private final void this_()
  {
    message = "";
  }

  public CommandException()
  {
    super(CommandExceptionHelper.id());
    this_();
  }

  public CommandException(String reason, String _message)
  {
    // The reason goes only into the Throwable detail text, after the repository ID and a space.
    // The message field holds _message separately and is what the helper marshals.
    super(CommandExceptionHelper.id() + " " + reason);
    this_();

    message = _message;
  }

  public CommandException(String _message)
  {
    super(CommandExceptionHelper.id());
    this_();

    message = _message;
  }

}

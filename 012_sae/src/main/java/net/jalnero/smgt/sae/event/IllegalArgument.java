/*
 * CORBA user exception carrying a message string. The message starts empty and is then set from
 * the constructor argument.
 */
package net.jalnero.smgt.sae.event;

import org.omg.CORBA.UserException;

public final class IllegalArgument extends UserException
{
  public String message;

  private final void this_()
  {
    this.message = "";
  }

  public IllegalArgument()
  {
    super(IllegalArgumentHelper.id());
    this_();
  }

  public IllegalArgument(String reason, String _message) {
    // The reason only extends the Java exception text, joined to the repository id by a space. The
    // helper never marshals it.
    super(new StringBuffer().append(IllegalArgumentHelper.id()).append(' ').append(reason).toString());
    this_();
    this.message = _message;
  }

  public IllegalArgument(String _message) {
    super(IllegalArgumentHelper.id());
    this_();
    this.message = _message;
  }
}

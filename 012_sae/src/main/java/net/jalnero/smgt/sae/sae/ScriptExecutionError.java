package net.jalnero.smgt.sae.sae;

/**  * The ScriptExecutionError exception carries the message of an error  * from a script.  
*/
public final class ScriptExecutionError extends org.omg.CORBA.UserException
{
  public String message = "";

  public ScriptExecutionError ()
  {
    super(ScriptExecutionErrorHelper.id());
  } // ctor

  public ScriptExecutionError (String _message)
  {
    super(ScriptExecutionErrorHelper.id());
    message = _message;
  } // ctor

  /**
   * The exception's detail text becomes the repository id, a space, then the reason. The script's
   * own text is kept separately in message.
   */
  public ScriptExecutionError (String _reason, String _message)
  {
    super(ScriptExecutionErrorHelper.id() + " " + _reason);
    message = _message;
  } // ctor

} // class ScriptExecutionError

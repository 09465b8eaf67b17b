package net.jalnero.smgt.sae.router;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * <p>A RouterException is the base of every exception a router driver throws; it is
 * an SSG_Exception, so the session layer handles it with the others. It carries an
 * error code, a transient flag (the operation may succeed when retried) and the
 * command that was attempted on the router. A cause given to the constructor is kept
 * as the contained exception, apart from initCause, which callers may still call.</p>
 */
public class RouterException extends SSG_Exception
{

private int errorCode;
private boolean transientError;
private String attemptedCommand;

public RouterException()
{
   super();
}

public RouterException(String message)
{
   super(message);
}

public RouterException(String message, int errorCode)
{
   super(message);
   this.errorCode = errorCode;
}

public RouterException(String message, boolean transientError)
{
   super(message);
   this.transientError = transientError;
}

public RouterException(String message, Throwable cause)
{
   super(message);
   contain(cause);
}

public RouterException(String message, int errorCode, Throwable cause)
{
   super(message);
   this.errorCode = errorCode;
   contain(cause);
}

private void contain(Throwable cause)
{
   if (cause instanceof Exception)
      setContainedException((Exception) cause);
   else if (cause != null)
      initCause(cause);
}

public Throwable getCause()
{
   Throwable cause = super.getCause();
   return cause != null ? cause : getContainedException();
}

public int getErrorCode()
{
   return errorCode;
}

public void setErrorCode(int errorCode)
{
   this.errorCode = errorCode;
}

public boolean isTransient()
{
   return transientError;
}

public void setTransient(boolean transientError)
{
   this.transientError = transientError;
}

public void setAttemptedCommand(String attemptedCommand)
{
   this.attemptedCommand = attemptedCommand;
}

}

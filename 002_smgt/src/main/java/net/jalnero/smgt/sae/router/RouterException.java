package net.jalnero.smgt.sae.router;

/**
 * <p>A RouterException is the base of every exception a router driver throws.
 * It carries an error code, a transient flag (the operation may succeed when
 * retried) and the command that was attempted on the router.</p>
 */
public class RouterException extends Exception
{

private int errorCode;
private boolean transientError;
private String attemptedCommand;
/** Kept apart from initCause: callers pass the cause and may also call initCause with it. */
private Throwable containedException;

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
   this.containedException = cause;
}

public RouterException(String message, int errorCode, Throwable cause)
{
   super(message);
   this.errorCode = errorCode;
   this.containedException = cause;
}

public Throwable getCause()
{
   Throwable cause = super.getCause();
   return cause != null ? cause : containedException;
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

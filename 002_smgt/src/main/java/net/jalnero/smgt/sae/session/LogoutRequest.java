/*
 * Base class for logout requests. Subclasses fill userSession and stopCode, and stopSession()
 * stops that session with the code. A null session still counts as success.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;

public abstract class LogoutRequest
{
  protected static LogWriter traceLog = LogWriter.getLogWriter("LogoutRequest", (byte) 50);
  protected static LogWriter debugLog = LogWriter.getLogWriter("LogoutRequest", (byte) 10);

  protected UserSession userSession;
  protected int stopCode;

  // Stops the user session, if any, and reports it as terminated.
  public boolean stopSession()
  {
    if (userSession == null)
    {
      return true;
    }

    userSession.stop(stopCode);
    return true;
  }

  public String getFailureReason()
  {
    return null;
  }

  private final void resetStopCode()
  {
    stopCode = 0;
  }

  public LogoutRequest()
  {
    // stopCode starts at 0 and keeps that value until a subclass constructor sets it.
    resetStopCode();
  }
}

/*
 * Builds a login request for a managed interface. The constructor creates a classification context
 * tagged "AUTHINTF" for the given binding and takes the login name from the binding's primary user
 * name. When the debug log is active, it also logs that the login has started.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

// AUTHINTF login request for a managed interface PAP
public class AuthIntfSession extends LoginRequest
{
  private UserClassificationContext classificationContext;

  protected UserClassificationContext getClassificationContext()
  {
    return classificationContext;
  }

  public AuthIntfSession(SapLciBinding managedIntfId)
  {
    classificationContext = new UCCImpl("AUTHINTF", managedIntfId);
    // The binding's getLci() must not return null here, or this line throws before anything is
    // logged.
    classificationContext.setLoginName(managedIntfId.getLci().getPrimaryUserName());
    if ( debugLog.isActive() ) {
      debugLog.println(
	new StringBuffer("Started AUTHINTF login")
	  .append(" for PAP=")
	  .append(managedIntfId)
	  .toString());
    }
  }
}

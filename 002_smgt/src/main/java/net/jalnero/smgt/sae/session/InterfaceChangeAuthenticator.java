/*
 * Decides what happens to a session already bound to an interface when a new authentication
 * arrives on that interface. createSession returns null, and creates nothing, when the existing
 * session belongs to the same user DN. For a different DN it stops the old session and then lets
 * the parent create the new one. startUnauthSession stops any existing session without comparing
 * DNs and rethrows the failure cause.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;

/**
 * For handling Authentications through connected interface changes
*/
public class InterfaceChangeAuthenticator extends AuthIntfSession {
  
  protected UserSession createSession(SapLciBinding pap, UserClassificationContext ucc, 
                                      UserProfile up, String radiusSessionId) throws SessionException
  {
    UserSession existingSession = UserManager.getInstance().getByPAP(pap);
    if ( existingSession != null ) {
      // The DN is compared by calling equals on the existing session's DN, so that DN must not be
      // null.
      if ( existingSession.getLdapState().getUserDn().equals(up.getUserDn()) ) {
        //Same user DN -> nothing to do
        return null; 
      } else {
        if(debugLog.isActive()) {
          StringBuffer sb = new StringBuffer(128);
          sb.append("Change of interface ").append(pap).append(
           " caused termination of current session for DN=").append(
           existingSession.getLdapState().getUserDn());
          debugLog.println(sb.toString());
        }
        // The old session is stopped before super.createSession runs, so its teardown comes first.
        existingSession.stop(6);
      }
    }
    return super.createSession(pap, ucc, up, radiusSessionId);
  }
  
  protected void startUnauthSession(SapLciBinding pap, 
    UserClassificationContext ucc, SessionException cause) throws SessionException 
  {
    UserSession existingSession = UserManager.getInstance().getByPAP(pap);
    if ( existingSession != null ) {
      if(debugLog.isActive()) {
        StringBuffer sb = new StringBuffer(128);
        sb.append("Change of interface ").append(pap).append(
         " caused termination of current session for DN=").append(
         existingSession.getLdapState().getUserDn());
        debugLog.println(sb.toString());
      }
      existingSession.stop(6);
    }
    // Rethrowing the cause means no unauthenticated session is started here once the previous
    // session has been stopped.
    throw cause;
  }
  
  //Constructor
  public InterfaceChangeAuthenticator(final SapLciBinding pap) {
    super(pap);
  }
  
}

/*
 * Login triggered by an interface change that replaces whatever user session is bound to the same
 * binding. A new login with the same user DN is ignored. A different DN stops the old session with
 * code 6 before the parent creates the new one, and a failed login also stops the old session
 * before rethrowing.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;

public class InterfaceChangeLogin
    extends IntfUserSession {

  protected UserSession createSession(SapLciBinding pap,
                                      UserClassificationContext ucc,
                                      UserProfile ldapState, String userIp) throws
      SessionException {
    UserSession curSess = UserManager.getInstance().getByPAP(pap);
    if (curSess != null) {
      // Example: the existing session is for DN A. A login for DN A returns null and nothing
      // changes; a login for DN B stops A and goes on to create B.
      if (curSess.getLdapState().getUserDn().equals(ldapState.getUserDn())) {
        // exactly the same binding: ignore a redundant login request
        return null;
      }

      if (debugLog.isActive()) {
        StringBuffer sb = new StringBuffer();
        sb.append("Change of interface ");
        sb.append(pap);
        sb.append(" caused termination of current session for DN=");
        sb.append(curSess.getLdapState().getUserDn());
        debugLog.println(sb.toString());
      }
      // stop the old one
      curSess.stop(6);
    }
    return super.createSession(pap, ucc, ldapState, userIp);
  }

  protected void startUnauthSession(SapLciBinding pap, UserClassificationContext ucc,
                                    SessionException ex) throws
      SessionException {
    // The old session is stopped even though the new login failed, so a failed login on a changed
    // interface still ends the previous session.
    UserSession curSess = UserManager.getInstance().getByPAP(pap);
    if (curSess != null) {
      if (debugLog.isActive()) {
        StringBuffer sb = new StringBuffer();
        sb.append("Change of interface ");
        sb.append(pap);
        sb.append(" caused termination of current session for DN=");
        sb.append(curSess.getLdapState().getUserDn());
        debugLog.println(sb.toString());
      }
      // stop the old one
      curSess.stop(6);
    }

    throw ex;
  }

  public InterfaceChangeLogin(SapLciBinding pap) {
    super(pap);

  }

}

/*
 * PPP variant of the interface-change login, built on the simulated login with an authenticating
 * user name. It looks up the session on the binding and ignores a login with the same user DN by
 * returning null. A different DN stops the old session with code 6 before the parent creates the
 * new one, and a failed login also stops the old session and then rethrows.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;

public class PppInterfaceChangeLogin
    extends SimulatedLoginSession {

  protected UserSession createSession(SapLciBinding pap,
                                      UserClassificationContext ucc,
                                      UserProfile ldapState, String userIp) throws
      SessionException {
    UserSession curSess = UserManager.getInstance().getByPAP(pap);
    if (curSess != null) {
      // Compared by user DN only; the user IP passed in plays no part in deciding whether a login
      // is redundant.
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

    // Rethrown after the cleanup, so the caller still sees the failure.
    throw ex;
  }

  public PppInterfaceChangeLogin(String authUser, SapLciBinding pap) {
    super(authUser, pap);

  }

}

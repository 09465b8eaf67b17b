/*
 * Logs a user in with a fixed static IP and a name and password, using a PORTAL classification
 * context. The credentials go through the inherited authentication. Instead of creating a session,
 * createSession finds the user's only interface session by DN and re-registers it under the new
 * IP. The start hooks are emptied, so no new or unauthenticated session is started.
 */
package net.jalnero.smgt.sae.session;

import java.net.InetAddress;
import java.util.List;

import net.jalnero.smgt.lib.util.DN;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.user.UserProfile;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class StaticIpLogin extends CredentialLoginBase {
  private UCCImpl ucc;
  private InetAddress staticIp;

  protected UserClassificationContext getClassificationContext() {
    return ucc;
  }

  // Reuses the user's existing interface session and rebinds it to the static IP.
  protected UserSession createSession(SapLciBinding pap, 
                                      UserClassificationContext ucc,
                                      UserProfile userProfile,
                                      String credential) throws SessionException {
    UserManager um = UserManager.getInstance();
    DN userDn = userProfile.getUserDn();
    List sessions = um.getIntfUser(userDn);
    // Exactly one interface session must exist for the DN; zero or several fail the login with a
    // SessionException.
    if (sessions == null || sessions.size() == 0) {
      throw new SessionException("Cannot find user session for DN=" + userDn);
    }
    if (sessions.size() > 1) {
      throw new SessionException("Found more than one user session for DN=" + userDn);
    }
    UserSession session = (UserSession) sessions.get(0);

    // Locks the session while its IP index entry and context are changed, so other code
    // synchronizing on it sees either the old IP or the new one.
    synchronized (session) {
      try {
        // Removes the old IP index entry only when the session had a known address.
        if (! UserSession.UNKNOWN_INET_ADDRESS.equals(session.getUserIp())) {
          um.removeByIp(session);
        }
        session.getUcc().setUserIp(staticIp);
        session.getUcc().setLoginName(loginName);
        // Re-indexes the session under the static IP just set in its context.
        um.addByIp(session);
      } catch (SSG_Exception ex) {
        errorLog.println("UNEXPECTED: While updating static IP UserSession: " + ex);
        // On failure the method returns null instead of throwing.
        session = null;
      }
      return session;
    }
  }

  // Overridden to do nothing.
  protected void startSession(UserSession session) {}

  // Overridden to do nothing.
  protected void startUnauthSession(SapLciBinding pap, UserClassificationContext ucc,
                                    SessionException announce) {}

  public StaticIpLogin(InetAddress ip, String user, String password) {
    staticIp = ip;
    ucc = new UCCImpl("PORTAL");
    ucc.setLoginName(user);
    loginName = user;
    loginCredential = password;
  }
}

// eof

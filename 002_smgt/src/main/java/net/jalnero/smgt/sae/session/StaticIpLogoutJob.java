package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.user.UserManager;
import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 *  Performs the logout protocol for static IP sessions
 */
public class StaticIpLogoutJob
    extends LogoutRequest {

  public boolean stopSession() {
    // DN, IP and login name are read before unbinding, so the trace reports the values being
    // cleared.
    UserManager userManager = UserManager.getInstance();

    // User name of the session (match case)
    String userName = userSession.getLdapState().getUserDn().toString();
    // IP of matched session (match case)
    String ipAddress = userSession.getUserIp().getHostAddress();
    // Login name of matched session (match case)
    String loginName = userSession.getLoginName();

    if (debugLog.isActive()) {
      StringBuffer msg = new StringBuffer();
      msg.append("Found current INTF UserSession via DN = ");
      msg.append(userName);
      msg.
        append("; will perform static IP logout.");
      debugLog.println(msg.toString());
    }

    // The session stays bound to its DN. Only the IP index entry, the IP and the login name are
    // cleared. Returns false if SSG_Exception is thrown.
    synchronized (userSession) {
      // Attempt to disassociate
      try {

        // Index removal comes first. If it throws, the IP and login name are left unchanged.
        userManager.removeByIp(userSession);
        userSession.getUcc().setUserIp(UserSession.UNKNOWN_INET_ADDRESS);
        userSession.getUcc().setLoginName(null);
        // Trace the occurrence
        if (debugLog.isActive()) {
          StringBuffer sb = new StringBuffer();
          sb.append("Unbound existing INTF UserSession with DN = ");
          sb.append(userName);
          sb.append(" from IP = ");
          sb.append(ipAddress);
          sb.append(" and loginName = ");
          sb.append(loginName);
          debugLog.println(sb.toString());
        }

        return true;
      }
      catch (SSG_Exception ex) {
        StringBuffer msg = new StringBuffer();
        msg.append("UNEXPECTED: While updating static IP UserSession: ");
        msg.append(ex);
        traceLog.println(msg.toString());

        // we had an error
        return false;
      }
    }
  }

  public StaticIpLogoutJob(UserSession userSession) {
    this.userSession = userSession;
  }

}

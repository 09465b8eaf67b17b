/*
 * Base for jobs bound to one user session, queued on the flow named after that session's router so
 * jobs for one router share a flow.
 */
package net.jalnero.smgt.sae.session;

abstract class UserSessionJob
    extends SessionJob {
  String getRadiusSessionId() {
    return session.getRadiusSessionId();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("UserJob[Login name=");
    sb.append(session.getLoginName());
    sb.append(']');
    return sb.toString();
  }

  protected void stop() {
    super.stop();
    // Dropping the reference means later toString or getRadiusSessionId calls find no session.
    session = null;
  }

  protected UserSessionJob(UserSession sess) {
    super(sess.getPAP().getRouterName());
    session = sess;
  }

  protected UserSession session;
}

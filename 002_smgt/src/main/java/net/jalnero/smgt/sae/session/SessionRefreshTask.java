/*
 * Refreshes a user session as a runnable task. It looks the session up again by its PAP through
 * UserManager, passing true, replaces the held reference, and hands the result to the session
 * factory's onUserRestored.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.user.UserManager;

public class SessionRefreshTask implements Runnable {

  private UserSession userSession;
  private SessionFactory sessionFactory;
  
  public void run() {
    UserManager um = UserManager.getInstance();
    // The field is overwritten, so a later run starts from the session found here.
    userSession = um.getByPAP(userSession.getPAP(), true);
    sessionFactory.onUserRestored(userSession);
  }
  
  public SessionRefreshTask(UserSession userSession, SessionFactory sf) {
    this.userSession = userSession;
    this.sessionFactory = sf;
  }

}

/*
 * Logout request for a given user session whose stop code is the caller's action code.
 */
package net.jalnero.smgt.sae.session;

public class SessionActionJob
    extends LogoutRequest {
  
  public SessionActionJob(UserSession userSession, int actionCode) {
    this.userSession = userSession;
	this.stopCode = actionCode;
  }

}

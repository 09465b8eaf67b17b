/*
 * Builds a logout request for the user session bound to the given PAP, using stop code 6.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;

public class PapUserSession extends LogoutRequest {

  public PapUserSession(SapLciBinding pap) {
    userSession = UserManager.getInstance().getByPAP(pap);
    stopCode = 6;
  }
}

/*
 * Logout request that finds the user session for the given PAP through UserManager and stops it
 * with code 2.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;

public class PapLogoutRequest
    extends LogoutRequest
{
  public PapLogoutRequest(SapLciBinding pap)
  {
    userSession = UserManager.getInstance().getByPAP(pap);
    stopCode = 2;
  }
}

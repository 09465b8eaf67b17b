package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * A logout request for the session found on a PAP.
 */
public class PapLoginSession extends LogoutRequest {
    public PapLoginSession(SapLciBinding p) {
        // The session is looked up now, at construction, not when the logout runs.
        userSession = UserManager.getInstance().getByPAP(p);
        stopCode = 2;
    }
}

package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * Super-class for login mechanisms including username/password credentials. Provides
 * facilitation to authenticate against the PAP.
 */

abstract class CredentialLoginBase extends LoginRequest {

  protected UserSession userSession;
  protected String loginName;
  protected String loginCredential;


  protected String authenticateViaVirtualRouter(UserClassificationContext ucc, SapLciBinding instBinding) 
                                             throws SessionException {
    // With no binding given, the PAP of the existing user session is used; if both are null, null
    // is passed on.
    if (instBinding == null && userSession != null)
      instBinding = userSession.getPAP();
    return authenticateViaRetailer(ucc, instBinding, loginName, loginCredential);
  }
}

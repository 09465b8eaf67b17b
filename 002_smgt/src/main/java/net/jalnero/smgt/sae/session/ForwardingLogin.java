/*
 * FORWARDING login whose classification context is built from the binding in the constructor. A
 * failed login rethrows its exception with no unauthenticated fallback.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

public class ForwardingLogin
    extends LoginRequest {

  protected UserClassificationContext getClassificationContext() {
    return classificationContext;
  }

  protected void startUnauthSession(SapLciBinding pap, UserClassificationContext ucc,
                                    SessionException ex) throws
      SessionException {

    throw ex;
  }

  /**
   * Starts a FORWARDING login for the specified binding.
   *  @param pap SAP/LCI binding
   */

  public ForwardingLogin(SapLciBinding pap) {

    // Set only here, so getClassificationContext always returns this context.
    classificationContext = new UCCImpl(
        "FORWARDING", pap);
    if (debugLog.isActive()) {
      debugLog.println("Started FORWARDING login for PAP=" + pap);
    }
  }

  private UserClassificationContext classificationContext;
}

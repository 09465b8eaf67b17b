/*
 * Assigned-IP login whose classification context must be supplied once through setPap before use.
 * A failed login is rethrown with no unauthenticated fallback.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

public class AssignedIpLogin
    extends LoginRequest implements
    PapAwareLogin {

  /**
   * sets the PAP whose AI session is being created
   */
  public void setPap(SapLciBinding pap) {
    // A second setPap call is rejected, so the context built from the first PAP is kept.
    if (classificationContext != null) {
      throw new IllegalStateException("PAP is already set");
    }
    classificationContext = new UCCImpl("ASSIGNEDIP", pap);
  }

  protected UserClassificationContext getClassificationContext() {
    // Any use before setPap fails here.
    if (classificationContext == null) {
      throw new IllegalStateException("UserClassificationContext has not been set");
    }
    return classificationContext;
  }

  protected void startUnauthSession(SapLciBinding pap, UserClassificationContext ucc,
                                    SessionException ex) throws
      SessionException {
    throw ex;
  }

  private UserClassificationContext classificationContext;
}

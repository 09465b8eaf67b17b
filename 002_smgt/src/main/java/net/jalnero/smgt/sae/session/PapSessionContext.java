package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.router.SapLciBinding;

/**
 * The session context of a PAP that has no router context: discarding it stops the session the
 * user manager holds for the PAP, as PapUserSession does.
 */
public class PapSessionContext extends PapUserSession {

  public PapSessionContext(SapLciBinding pap) {
    super(pap);
  }

  public void discard() {
    stopSession();
  }
}

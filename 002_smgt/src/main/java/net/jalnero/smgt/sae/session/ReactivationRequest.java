/*
 * Carries a stop-then-restart request for one service session: the stop reason and delay passed to
 * stopService, and the attributes passed to the restart.
 */
package net.jalnero.smgt.sae.session;

public class ReactivationRequest extends ServiceRequest {

  protected int stopReason;
  protected int stopDelay;
  protected ServiceSessionAttributes restartAttributes;

  int getStopReason() {
    return stopReason;
  }

  int getStopDelay() {
    return stopDelay;
  }

  ServiceSessionAttributes getRestartAttributes() {
    return restartAttributes;
  }

  private final void resetDefaults() {
    restartAttributes = null;
  }

  public ReactivationRequest(UserSession us, String sName, String qName,
                             int stopReason, 
                             int flags, int stopDelay,
                             ServiceSessionAttributes restartAttributes) {
    // Fixes the type to REACTIVATION, which ActivationJob uses to cast the request to this class;
    // a null qName leaves the base default session name.
    super(us, sName, qName, REACTIVATION, flags);
    resetDefaults();

    this.stopReason = stopReason;
    this.stopDelay = stopDelay;
    this.restartAttributes = restartAttributes;
  }
}

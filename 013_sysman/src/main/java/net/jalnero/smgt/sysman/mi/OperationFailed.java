/*
 * CORBA user exception carrying a reason string, which starts empty; the repository id from
 * OperationFailedHelper forms the exception message.
 */
package net.jalnero.smgt.sysman.mi;

public final class OperationFailed extends org.omg.CORBA.UserException {
  public String reason;
  private final void this_() {
    this.reason = "";
  }
  public OperationFailed() {
    super(OperationFailedHelper.id());
    this_();
  }
  /**
   * The first argument only extends the message after the id; the second becomes reason.
   */
  public OperationFailed(String _reason, String reason) {
    super(OperationFailedHelper.id() + " " + _reason);
    this_();
    this.reason = reason;
  }
  public OperationFailed(String reason) {
    super(OperationFailedHelper.id());
    this_();
    this.reason = reason;
  }
}

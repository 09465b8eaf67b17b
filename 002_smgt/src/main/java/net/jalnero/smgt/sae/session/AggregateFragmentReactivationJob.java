/*
 * Two-step job that waits one keepalive period and then reports a fragment session as reactivated
 * to its aggregate session. The first getDelay call sets the pending flag and returns the
 * keepalive in milliseconds. The next call logs, notifies the aggregate with the port and restart
 * flag given at construction, and returns NO_DELAY so the job is not run again.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.service.ServiceFragment;

public class AggregateFragmentReactivationJob
    extends AggregateFragmentSession {

  protected long getDelay() {
    // Reached on the second call, once the keepalive has passed. With the default property, call
    // one returns 30000 and call two returns -1.
    if (reactivationPending) {
      if (logger.isActive()) {
        StringBuffer sb = new StringBuffer();
        sb.
            append("Aggregate service session ").
            append(session.getQualifiedSessionName()).
            append(" for user ").
            append(session.getUserSession().getLoginName()).
            append(" detected that fragment session [").
            append(sessionName).
            append("] for user represented by [").
            append(fragment2.getSubscriberRefExpr()).
            append("] has been reactivated.");
        logger.println(sb.toString());
      }
      // notify the aggregate session
      aggregateSession.fragmentReactivatingSuccess(fragment2, portId,
          restartOnReactivate);
      // done forever
      return NO_DELAY;
    }

    reactivationPending = true;
    return computeKeepaliveMillis();
  }

  /**
   * The property is in seconds: "45" gives 45000 ms. A non-numeric value falls back to 30000. A
   * negative value passes through, and schedule then does not schedule.
   */
  private final long computeKeepaliveMillis() {
    // The property is read on every call, so a changed value applies the next time the flag is
    // set.
    String str = Main.theSystemProperties.
        getProperty("Service.aggregate.fragment_reactivating.keepalive_time",
                    "30");
    long timeout;
    try {
      timeout = new Long(str).longValue() * 1000;
    }
    catch (NumberFormatException ex) {
      // if exception, just apply the 30 sec default
      timeout = 30000;
      if (logger.isActive()) {
        logger.println(
            "Got an exception while trying to parse the value" +
            " for checking fragment reactivation. Will use 30 secs.");
      }
    }
    return timeout;
  }

  private final void resetState() {
    reactivationPending = false;
    restartOnReactivate = false;
  }

  public AggregateFragmentReactivationJob(ServiceSession session,
                                          ServiceFragment fragment,
                                          int portId,
                                          boolean aRestartOnReactivate) {
    super(session, fragment, portId);
    // Clears both flags first so the job always starts with nothing pending; the caller's restart
    // flag is applied afterwards.
    resetState();
    restartOnReactivate = aRestartOnReactivate;
  }

  private boolean reactivationPending;
  private boolean restartOnReactivate;
}

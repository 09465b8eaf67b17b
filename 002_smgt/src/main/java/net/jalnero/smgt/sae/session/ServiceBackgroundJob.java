/*
 * Performs a service activation, deactivation or reactivation for a user session in the
 * background. Transient router failures are retried through the per-router backoff inherited from
 * RetryScheduler. Each run first checks the configured retry limit, then performs the action held
 * in the action field. On success, on giving up, or on a non-transient failure, the job removes
 * itself from the session's background jobs. Reactivation moves between REACTIVATE and
 * REACTIVATE_START, so a retry after a failed restart does not stop the service again.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.router.RouterException;
import net.jalnero.smgt.sae.util.SSG_Exception;

public class ServiceBackgroundJob extends RetryScheduler {

  private static LogWriter  debugLog = LogWriter.getLogWriter("BackgroundJob", (byte) 10);
  private static LogWriter  warnLog  = LogWriter.getLogWriter("BackgroundJob", (byte) 20);
  private static LogWriter  errorLog = LogWriter.getLogWriter("BackgroundJob", (byte) 50);

  /**
   * Retry-limit value meaning no limit; also used when the property cannot be parsed.
   */
  private static final int UNLIMITED_RETRIES = -1;

  /**
   * Action codes double as indexes into ACTION_NAMES, so the two must stay in the same order.
   */
  static final int ACTIVATE   = 0;
  static final int DEACTIVATE = 1;
  public  static final int REACTIVATE = 2;
  static final int IGNORE = 3;
  static final int REACTIVATE_START = 4;

  static final String[] ACTION_NAMES = new String[] { "activation", "deactivation", "reactivation", "ignore", "reactivation-start"};

  private String serviceName;
  private String qualifiedName;
  private ServiceSessionAttributes attributes;

  private final int stopReason;
  private int retryCount;
  private int retryLimit;
  
  private int action;

  public void runJob() {

    UserSession sessionRef;
    synchronized(this) {
      if (session == null) return;
      sessionRef = session;
    }

    // The limit is read from system properties on each run, so a changed property takes effect on
    // the next run.
    if (hasExceededRetryLimit() == true) {
      if (debugLog.isActive())
        debugLog.println("Background " + ACTION_NAMES[action] + " of service " + serviceName +
                             " for user " + sessionRef.getLoginName() +
                             " exceeded the configurable limit [" + retryLimit + "]" +
                             " for retrying " + ACTION_NAMES[action] + ". Will give up.");
      // Giving up at the limit also removes the job, keyed by its current action.
      sessionRef.removeBackgroundJob(serviceName, qualifiedName, action);
      return;
    }

    if (debugLog.isActive()) 
      debugLog.println("Background " + ACTION_NAMES[action] + " of service " + serviceName + " for user " + sessionRef.getLoginName());

    // Counted before the attempt, so successful and failed runs both count toward the limit.
    retryCount++;

    try {

      switch(action) {
        case (ACTIVATE):
          sessionRef.startService(serviceName, qualifiedName, attributes, 0);
          break;
        case (DEACTIVATE):
          sessionRef.stopService(serviceName, qualifiedName, stopReason, 0);
          break;
        case (REACTIVATE_START):
          sessionRef.startService(serviceName, qualifiedName, attributes, 0);
          // Once the pending restart succeeds, the job reports itself as a plain reactivation
          // again.
          action = REACTIVATE;  // The restart phase is done; back to REACTIVATE
          break;
        case (REACTIVATE):
          sessionRef.stopService(serviceName, qualifiedName, stopReason, 0);
          // Set between the stop and the start so that, if the start fails and a retry is
          // scheduled, the next run only restarts the service.
          action = REACTIVATE_START;  // Stopped; now in the restart phase
          sessionRef.startService(serviceName, qualifiedName, attributes, 0);
          // The action value current when an exception arrives selects the log wording and the
          // removeBackgroundJob key.
          action = REACTIVATE;
          break;
        default:
          debugLog.println("This should not happen: background action [" + action + "]"+
                           " is neither for 'activation'"+ 
                           " nor for 'deactivation'"+
                           " nor for 'reactivation'"+
                           " of service " + serviceName +
                           " for user " + sessionRef.getLoginName() +
                           ". Will ignore it.");
          sessionRef.removeBackgroundJob(serviceName, qualifiedName, action);
          // Thrown after the job has removed itself, so it leaves runJob without reaching the
          // final removal.
          throw new AssertionError(
            "This should not happen: background action [" + action + "]"+
            " is neither for 'activation' nor for 'deactivation'" + " nor for 'reactivation'" +
            " of service " + serviceName +
            " for user " + sessionRef.getLoginName() +
            ". Will ignore it.");
      } // end of switch(this.action)

      // Success may lower the router's shared attempt count, shortening later delays for other
      // jobs on that router.
      decayAttempt();

    } catch (SSG_Exception ex) {
      if (ex instanceof ServiceSessionActionException) {
        Exception cause = ((ServiceSessionActionException)ex).getContainedException();
        // Retry only when the underlying router failure is transient
        if (cause != null && 
            cause instanceof RouterException &&
            (((RouterException)cause).isTransient() == true)) {
          warnLog.println("Failed background " + ACTION_NAMES[action] + " of service " + serviceName +
                          " for user " + sessionRef.getLoginName() + ": " + ex +
                          ". Will schedule a later " + ACTION_NAMES[action] + " retry.");
          // Raises the shared attempt count and returns early, so the job stays registered for the
          // scheduled rerun.
          recordAttempt();
          scheduleNext();
          return;
        } else {
          warnLog.println("Failed background " + ACTION_NAMES[action] + " of service " + serviceName +
                          " for user " + sessionRef.getLoginName() +
                          ". Will give up retrying " + ACTION_NAMES[action] + ": " + ex);
        }
      } else {
        errorLog.println("Failed background " + ACTION_NAMES[action] + " of service " + serviceName +
                         " for user " + sessionRef.getLoginName() +
                         ". Will give up retrying " + ACTION_NAMES[action] + ": " + ex);
      }
    }
    // Succeeded or gave up: the job is finished
    sessionRef.removeBackgroundJob(serviceName, qualifiedName, action);
  }

  /**
   * Property in seconds, default 60, becomes 60,000 ms and is then scaled by the router's attempt
   * count through computeDelay.
   */
  protected long getDelay() {
    String retryVal = Main.theSystemProperties.getProperty("Service.background.retry_time", "60");
    long value;
    try {
      value = Long.parseLong(retryVal) * 1000;
    } catch (NumberFormatException nfe) {
      value = 60000L;
      if (debugLog.isActive()) {
        debugLog.println("Got an exception while trying to parse the value for time to retry activating/deactivating service sessions." +
                         " Will use 60 secs.");
      }
    }
    return computeDelay(value);
  }

  /**
   * Example with limit 3: runs with retryCount 0, 1 and 2 proceed, and the fourth run sees 3 >= 3
   * and gives up; limit 0 gives up before any attempt.
   */
  private final boolean hasExceededRetryLimit() {
    String retryVal = Main.theSystemProperties.getProperty("Service.background.retry_limit", "-1");
    try {
      retryLimit = Integer.parseInt(retryVal);
    } catch (NumberFormatException nfe) {
      retryLimit = UNLIMITED_RETRIES;
      if (debugLog.isActive()) {
        debugLog.println("Got an exception while trying to parse the value for the limit to retry background activation/deactivation." +
                         " Will use 'unlimited retries'.");
      }
    }
    boolean exceededLimit = false;
    if ( (retryLimit != UNLIMITED_RETRIES) && (retryCount >= retryLimit) ) {
      exceededLimit = true;
    }
    return exceededLimit;
  }

  // REACTIVATE_START is reported as REACTIVATE
  int getEffectiveAction() {
    if (action == REACTIVATE_START)
      return REACTIVATE;
    else
      return action;
  }

  String getServiceName() {
    return serviceName;
  }

  String getQualifiedName() {
    return qualifiedName;
  }

  public ServiceBackgroundJob(UserSession us, String sName, String qName, ServiceSessionAttributes a,
                              int stopReason, int aType) {
    super(us);
    serviceName = sName;
    qualifiedName = qName;
    attributes = a;
    // The counter is per job, unlike the shared per-router attempt count.
    retryCount = 0;
    action = aType;
    this.stopReason = stopReason;
  }

}

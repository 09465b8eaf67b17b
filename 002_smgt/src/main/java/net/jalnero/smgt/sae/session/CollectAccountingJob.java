/*
 * Repeating job that stops a script service session. When accounting is enabled, it stores, stamps
 * and publishes the session's final accounting data and removes the session's state from the
 * router driver. getDelay returns the same interval every time.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.accounting.AccountingData2;

public class CollectAccountingJob
    extends ServiceJob {
  // info
  private static LogWriter debugLog = LogWriter.getLogWriter(
      "CollectAccountingJob", (byte) 10);

  protected synchronized long getDelay() {
    if (debugLog.isActive()) {
      debugLog.println("Scheduling next CollectAccountingJob");
    }
    return intervalMillis;
  }

  public void runJob() {
    try {
      if (debugLog.isActive()) {
        debugLog.println("Attempting to collect accounting from script service " +
                     serviceSession.getQualifiedSessionName());
      }
      // get any accounting data and stop the session
      SessionAccountingState accountingState = serviceSession.deactivateSession(true);
      // if accounting was enabled for the session
      if (accountingState.isAccountingEnabled()) {
        if (debugLog.isActive()) {
          debugLog.println("Collected final accounting for script service: " +
                       serviceSession.getQualifiedSessionName());
        }
        // The baseline is stored and the activation time is set before the stop event is
        // published, so the published record carries the session time.
        AccountingData2 d = accountingState.getAccounting();
        serviceSession.addStoredBaseline(d);
        // set the activation time from the session time
        d.setTimeActivated(serviceSession.getSessionTime());
        serviceSession.publishStopEvent(d);

        // remove the state from the router driver
        serviceSession.getRouterDriver().removeState(
            serviceSession.getStateHandle(), null);
        if (debugLog.isActive()) {
          debugLog.println("Removed the state [" + serviceSession.
                       getQualifiedSessionName() +
                       "] from the router driver for user " + serviceSession.
                       getUserSession().getLoginName());
        }
      }
    }
    catch (Exception ex) {
      // Any failure is swallowed here and is logged only when debug logging is active, so nothing
      // propagates to the caller.
      if (debugLog.isActive()) {
        debugLog.println("Exception while collecting final accounting" + ex);
      }
    }
  }

  CollectAccountingJob(ServiceSession serviceSession,
                       int interval) {
    super(serviceSession);
    // The interval is given in seconds: 60 becomes 60000 ms.
    intervalMillis = interval * 1000;
  }

  private long intervalMillis;
}

/*
 * Ends a service session once its configured timeout expires, and counts finished timeouts across
 * all instances. The delay comes from the session's timeout attribute in seconds. The run marks
 * the session as timing out before deactivating it with reason 5. The count is static and guarded
 * by the class lock.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;

public class SessionTimeoutJob extends ServiceJob {

  private static LogWriter  debugLog = LogWriter.getLogWriter("SessionTimeoutServiceJob", (byte) 10);
  
  private static int finishedCount = 0;

  public void runJob() {
    ServiceSession sessionRef;
    synchronized(this) {
      // A job whose service session was cleared returns without deactivating or counting.
      if (serviceSession == null) return;
      sessionRef = serviceSession;
    }
    
    if (debugLog.isActive()) 
      debugLog.println("Service session timeout expired - finishing the session [: " +
                   sessionRef.getQualifiedSessionName() + 
                   " for user " + sessionRef.getUserSession().getLoginName());
    
    try {
      sessionRef.setTimingOut(true);
      // A failed deactivation is swallowed, and the count below still increases.
      sessionRef.deactivate(5);
    } catch (ServiceSessionActionException ex) {
      // Take no action
    }
    incrementFinishedCount();
  }

  protected long getDelay() {
    // Seconds converted to milliseconds, e.g. a timeout of 300 gives 300,000 ms.
    return serviceSession.getAttr().getSessionTimeout() * 1000;
  }

  public static synchronized int getFinishedCount() {
    return finishedCount;
  }

  private static final synchronized void incrementFinishedCount() {
    finishedCount++;
  }

  SessionTimeoutJob(ServiceSession parent) {
    super(parent);
  }

}

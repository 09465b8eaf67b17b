/*
 * Spaces out the retries of jobs that reschedule themselves after failures, shared per virtual
 * router. Each job looks up its router's attempt count in static maps: recordAttempt raises the
 * count and stamps the time, computeDelay multiplies a base delay by the count, capped at a
 * configured maximum, and decayAttempt lowers the count by one after a quiet gap. resetSchedule
 * must have run for a router name before any of these instance methods, because they unbox the
 * stored values directly.
 */
package net.jalnero.smgt.sae.session;

import java.util.HashMap;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;

/** 
 * This abstract job class should be extended by job classes seeking to 
 * reschedule themselves upon some failure. It keeps track of attempts to 
 * reschedule by using these as a multiplier for a configurable base
 * throttle value.
 */
abstract class RetryScheduler extends UserSessionJob {
  
  private static LogWriter  debugLog = LogWriter.getLogWriter("RetrySchedule", (byte) 10);

  private static final long noTimestamp = -1L;
  /**
   * Both maps are static, so every job for the same router name reads and changes the same counter
   * and timestamp.
   */
  private static Map        attemptCounts   = new HashMap(); // Keys will be VR names
  private static Map        lastAttemptTimes = new HashMap(); // Keys will be VR names
  /**
   * Upper bound for any computed delay, in milliseconds.
   */
  private static long       maxRetryMillis;
  private long              currentDelay;

  static {
    String maxRetryValue = Main.theSystemProperties.getProperty("RetryScheduler.max_time", "1800");
    try {
      // The property is in seconds, so the default "1800" becomes 1,800,000 ms; unparsable text
      // falls back to the same value.
      maxRetryMillis = Long.parseLong(maxRetryValue) * 1000;
    } catch (NumberFormatException nfe) {
      maxRetryMillis = 1800000L;
      if (debugLog.isActive()) {
        debugLog.println("Got an exception while trying to parse the value for max time to be used by retry scheduler." +
                 " Will use 1800 secs.");
      }
    }
  }

  /**
   * Example: base 60,000 ms with count 3 gives 180,000 ms; count 40 gives 2,400,000, which is
   * capped at 1,800,000. The result is also kept in currentDelay for decayAttempt.
   */
  protected long computeDelay(long baseDelay) {
    int numberOfLoops;
    synchronized (attemptCounts) {
      // Unboxing fails with NullPointerException if resetSchedule was never called for this router
      // name.
      numberOfLoops = ((Integer)attemptCounts.get(virtualRouterName)).intValue();
    }
    currentDelay = Math.min( maxRetryMillis, baseDelay * numberOfLoops );
    return currentDelay;
  }

  protected void recordAttempt() {
    synchronized (attemptCounts) {
      int numberOfLoops = ((Integer)attemptCounts.get(virtualRouterName)).intValue();
      attemptCounts.put(virtualRouterName, new Integer(numberOfLoops + 1));
    }
    synchronized (lastAttemptTimes) {
      lastAttemptTimes.put(virtualRouterName, new Long(System.currentTimeMillis()));
    }
  }

  protected void decayAttempt() {
    long currentTime = System.currentTimeMillis();
    long lastAttemptTime;
    synchronized (lastAttemptTimes) {
      lastAttemptTime = ((Long)lastAttemptTimes.get(virtualRouterName)).longValue();
    }
    // Decays only after a real attempt, marked by a timestamp other than -1, and only once the
    // time since it exceeds the last computed delay; before computeDelay runs, that delay is 0.
    if (lastAttemptTime != noTimestamp &&
        (currentTime - lastAttemptTime) > currentDelay) {
      // We are past it...
      synchronized (attemptCounts) {
        int numberOfLoops = ((Integer)attemptCounts.get(virtualRouterName)).intValue();
        // Decay slowly
        if (numberOfLoops == 1) return;
        attemptCounts.put(virtualRouterName, new Integer(numberOfLoops - 1));
      }
    }
  }

  /**
   * Sets count 1 and the no-timestamp marker, so the first delay equals the base and decayAttempt
   * does nothing until recordAttempt runs.
   */
  static synchronized void resetSchedule(String vrName) {
    synchronized (attemptCounts) {
      attemptCounts.put(vrName, new Integer(1));
    }
    synchronized (lastAttemptTimes) {
      lastAttemptTimes.put(vrName, new Long(noTimestamp));
    }
  }

  protected RetryScheduler(UserSession us) {
    super(us);

    // The router name is fixed at construction and is the key into both static maps for this job's
    // whole life.
    virtualRouterName = us.getUcc().getVirtualRouterName();
  }
  private final String virtualRouterName;

  

}

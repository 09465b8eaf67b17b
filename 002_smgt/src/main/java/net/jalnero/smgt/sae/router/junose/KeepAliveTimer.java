/*
 * Detects an idle router connection. Callers call touch() on activity, and each run compares the
 * time since the last touch against the timeout. Once the timeout is passed, the timer cancels
 * itself and tells the router to clean up its state. The check interval is a third of the timeout,
 * so 30 seconds gives checks every 10000 ms.
 */
package net.jalnero.smgt.sae.router.junose;

import net.jalnero.smgt.lib.async.AsyncTimerTask;
import net.jalnero.smgt.lib.logging.LogWriter;

public class KeepAliveTimer extends AsyncTimerTask {
  private static LogWriter log = LogWriter.getLogWriter("KeepAliveTimer", (byte) 50);
  private final AbstractRouterDriver router;
  private final long timeoutMillis;
  private long lastActivity;

  long getInterval() {
    return timeoutMillis / 3;
  }

  public synchronized void touch() {
    lastActivity = System.currentTimeMillis();
  }

  synchronized long getLastActivity() {
    return lastActivity;
  }

  public void run() {
    long now = System.currentTimeMillis();
    if ((now - getLastActivity()) > timeoutMillis) {
      cancel();
      log.println("Keep alive failure at router " + router.getRouterName());
      router.cleanupState();
    }
  }

  /**
   * Constructs a timer for performing keep-alive checks.
   *
   * @param address the router to check
   * @param seconds the inactivity timeout in seconds
   */
  public KeepAliveTimer(AbstractRouterDriver address, short seconds) {
    this.router = address;
    this.timeoutMillis = seconds * 1000L;
    // Starting the clock here means the first run measures idle time from construction rather than
    // from zero.
    touch();
  }
}

package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.scheduler.Job;
import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;

public abstract class SessionJob
    extends Job {
  // -1 means do not call runJob()
  static protected final long NO_DELAY = -1;

  // remote job flow
  static protected final String REMOTE_KEY = "#REMOTE#";

  private static LogWriter log = LogWriter.getLogWriter(
      "SessionJob", (byte) 50);

  /**
   * A negative delay only cancels a pending timer. Zero hands the job to the executor at once, and
   * a positive delay waits on the system timer. Calls after stop are ignored.
   */
  public final synchronized void schedule(long delay) {
    if (cancelled) {
      return;
    }
    // The pending timer is cancelled first, so a job never has more than one timer.
    if (timerJob != null) {
      timerJob.cancel();
      timerJob = null;
    }
    if (delay < 0) {
      return;
    }
    if (delay == 0) {
      try {
        SessionJobManager.getInstance().getExecutor().execute(this);
      }
      catch (InterruptedException e) {
        log.println("SessionJob[" + this + "] interrupted: " + e);
      }
    }
    else {
      timerJob = new TimerJob(SessionJobManager.getInstance().getExecutor(), this);
      Main.getSystemTimer().schedule(timerJob, delay);
    }
  }

  protected final synchronized void scheduleNext() {
    schedule(getDelay());
  }

  /**
   * Derived classes must implement this method to provide the delay
   * before the next run of the job. If this method returns zero, the job
   * is handed to the executor at once. If the method returns a negative
   * value such as <code>NO_DELAY</code>, the job is not scheduled.
   */
  protected abstract long getDelay();

  /**
   * Setting cancelled makes every later schedule call return at once. Nothing here resets it.
   */
  protected synchronized void stop() {
    if (timerJob != null) {
      timerJob.cancel();
      timerJob = null;
    }
    cancelled = true;
  }

  private final void resetState() {
    timerJob = null;
    cancelled = false;
  }

  /**
   * Jobs built with the same flow name share one flow from the manager.
   */
  protected SessionJob(String flowName) {
    super(SessionJobManager.getInstance().getOrCreateFlow(flowName));
    resetState();
  }

  private TimerJob timerJob;
  private boolean cancelled;
}

package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;

/**
 * Retries the deactivation of a zombie script service session (one whose final accounting was not
 * available) after the given number of seconds. When the accounting comes, the stop event is
 * published and the session's state is removed from the router driver; when it is still not
 * available, the session schedules the next retry itself.
 */
class DeactivationRetryTimer extends Thread {

    private static final LogWriter errorLog = LogWriter.getLogWriter("DeactivationRetryTimer", (byte) 50);

    private final ServiceSession session;

    private final long delayMillis;

    public void run() {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            return;
        }
        synchronized (session) {
            try {
                SessionAccountingState state = session.deactivateSession(true);
                if (state.isAccountingEnabled()) {
                    session.publishStopEvent(state.getAccounting());
                    session.getRouterDriver().removeState(session.getStateHandle(), null);
                }
            } catch (Exception e) {
                errorLog.println("Retry of the deactivation of service session ["
                        + session.getQualifiedSessionName() + "] failed: " + e);
            }
        }
    }

    DeactivationRetryTimer(ServiceSession session, int seconds) {
        super("DeactivationRetryTimer");
        setDaemon(true);
        this.session = session;
        this.delayMillis = seconds * 1000L;
    }
}

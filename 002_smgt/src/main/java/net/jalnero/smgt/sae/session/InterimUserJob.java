package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;

/**
 * A job class that schedules user interim accounting records if needed.
 */

class InterimUserJob extends UserSessionJob {

    private final static LogWriter interimLog = LogWriter.getLogWriter(
            "InterimUserJob", (byte) 10);
    
    private static final long serialVersionUID = 0L;

    
    /**
     * The session is read under the lock so a session cleared concurrently stops the job. The
     * interim update itself runs outside the lock.
     */
    public void runJob() {
        // first 'peel off' our local session if we have one (else, quit if we don't already);
        // this will also account for us being synchronized
        UserSession us = null;
        long currentTime = System.currentTimeMillis();
        
        synchronized (this) {
            if (session == null)
                return;
            else
                us = session;
        }
        
        // we send the interim update for the user session, if any 
        if (us.interimUpdate() != null
                && interimLog.isActive())
            interimLog.println(new StringBuffer("Did user interim update for ")
                    .append(us.getLoginName()).toString());
        
        // Always reschedules after a run; getDelay returns -1 when interim accounting is off.
        scheduleNext();
    }

    
    /**
     * Returns the interval in milliseconds; 0 means no interim updates.
     */
    synchronized long getInterimInterval() {
        if (session == null)
            return 0;

        String ifns = Main.theSystemProperties.getProperty("AccountingMgr.user.interim.accounting.running");
        // Only the value "true", ignoring case, enables interim accounting.
        if (ifns == null || !"true".equalsIgnoreCase(ifns)) 
            return 0;
        
        long sessionInterval = session.getAcctInterimTime();
        // -1 means RADIUS gave no interval for this session. A RADIUS value in seconds overrides
        // the polling property, for example 600 becomes 600000 ms.
        if (sessionInterval != -1)
            // include interval from RADIUS
            return sessionInterval * 1000;

        long ret = -1;
        String interval = Main.theSystemProperties.getProperty
            ("AccountingMgr.user.interim.accounting.polling.interval");

        // A missing or non-numeric polling interval parses as an error and yields 0, which
        // disables updates.
        try {
            ret = Long.parseLong(interval);
            ret *= 1000l;
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

    
    /**
     * Returns -1 when disabled. A non-zero interval implies the session was non-null, and both
     * checks run under the same lock.
     */
    protected synchronized long getDelay() {
        long interval = getInterimInterval();
        if (interval == 0)
            return -1;

        long startTime = session.getLoginTime();
        
        // we wait until the next interval boundary, counted from the login time
        long currentTime = System.currentTimeMillis();
        // This aligns updates to the login time. For example, with an interval of 600000 ms and
        // login 1500000 ms ago, delta is 300000, so the next update is 300000 ms away.
        long delta = (currentTime - startTime) % interval;
        
        return interval - delta;
    }
    
    
    InterimUserJob(UserSession session) {
        super(session);
    }
}

/*
 * Logs a user out when the session timeout expires. runJob takes the session under the job's lock,
 * asks it for a portal logout request and stops that request, then raises a class-wide count of
 * timeouts.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;

class SessionTimeoutUserJob extends UserSessionJob {

    private static LogWriter debugLog = LogWriter.getLogWriter(
            "SessionTimeoutUserJob", (byte) 10);

    private static int      timeoutCount = 0;

    // Instance Methods
    // --------------------------------------------------------------------

    protected long getDelay() {
        // getSessionTimeout returns # of seconds.
        // convert to mills
        return session.getSessionTimeout() * 1000L;
    }

    public void runJob() {
        UserSession the_session;
        // The session is read once under the lock and the local copy is used afterwards, so a
        // later change to the field does not affect this run; a null session ends the run.
        synchronized (this) {
            if (session == null) return;
            the_session = session;
        }  // end synchronized

        if (debugLog.isActive()) {
            debugLog.println( new StringBuffer( 
                    "User session timeout expired - logging out the user ")
                .append( the_session.getLoginName() ).toString() );
        }
        LogoutRequest d = the_session.createPortalLogoutRequest( 5 );
        // A null request skips the stop, but the timeout is still counted.
        if (d != null) d.stopSession();

        incrementTimeoutCount();
    }

    public static int getTimeoutCount() {
        return timeoutCount;
    }

    private final void incrementTimeoutCount() {
        // The class lock guards the static counter.
        synchronized (getClass()) {
            timeoutCount += 1;
        }
    }

    // --------------------------------------------------------------------
    //  Constructors
    // --------------------------------------------------------------------

    SessionTimeoutUserJob( UserSession s ) {
        super(s);
    }

}

/*
 * Ends a user session once the assigned-IP idle timeout fires. getDelay turns the configured
 * timeout from seconds into milliseconds. runJob works on a snapshot of the session field, stops
 * that session, asks its router driver to discard the session's PAP, and then raises a counter
 * shared by the whole class. Router errors are logged rather than thrown, and in that case the
 * counter is not raised.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.router.RouterDriver;
import net.jalnero.smgt.sae.router.RouterDriverException;
import net.jalnero.smgt.sae.router.RouterInitException;
import net.jalnero.smgt.sae.router.SapLciBinding;
import net.jalnero.smgt.sae.user.UserManager;

/**
 * Stops a user session and discards its PAP once the assigned-IP idle
 * timeout expires.
 */
class AssignedIpIdleTimeoutUserJob extends UserSessionJob {

	private static LogWriter debugLog = LogWriter.getLogWriter("AssignedIpIdleTimeoutUserJob", (byte) 10);
    private static LogWriter errorLog = LogWriter.getLogWriter("AssignedIpIdleTimeoutUserJob", (byte) 50);
    /**
     * Shared by every instance of the job; the shown code reads and writes it only through the two
     * static synchronized methods, which lock the class object.
     */
    private static int terminationCount = 0;

    protected long getDelay() {
		// The long literal keeps the multiplication in long arithmetic; for example, a timeout of
		// 1800 seconds gives a delay of 1,800,000 ms.
		return UserManager.getInstance().getAssignedIpIdletimeout() * 1000L;
	}

	public void runJob() {
		UserSession localSession;
		synchronized(this) {
			if (session == null)
				// no session left to time out
				return;

			// The field is copied under the job's lock so that the rest of the method uses one
			// session, even if the field is later reassigned.
			localSession = session;
		}
		try {
			SapLciBinding	pap = localSession.getPAP();
			RouterDriver rd = localSession.getRouterDriver();

			// Shut down the session.
			localSession.stop(4);
			
			// The PAP and the driver are both read before the stop call, and the PAP is discarded
			// only after stop has returned.
			rd.discardPAP( pap, null);
			// Reached only when discardPAP returns normally, so a session whose PAP discard throws
			// is not counted.
			incrementTerminationCount();

			if (debugLog.isActive())
				debugLog.println ("AssignedIp session idle timeout expired - logging out the user " + localSession.getLoginName() );
		}catch (RouterDriverException e) {
			errorLog.println("Could not get router driver when AssignedIp session idle timeout expired.");
		}catch (RouterInitException e) {
			if (debugLog.isActive())
				debugLog.println("Could not discard PAP: " + e.getMessage());
		}

	}

	/**
     * Returns the total number of sessions terminated.
     */
    public static synchronized int getTerminationCount() {
        return terminationCount;
    }

    /**
     * Increases the number of terminated sessions by 1.
     */
    private final static synchronized void incrementTerminationCount() {
        AssignedIpIdleTimeoutUserJob.terminationCount++;
    }

    AssignedIpIdleTimeoutUserJob(UserSession session) {
		super(session);
	}
}

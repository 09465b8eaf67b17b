/*
 * Retries telling the aggregate that a fragment service session went down. runJob calls
 * fragmentDown on the wrapped session; on failure it adds one reactivation interval to the elapsed
 * time and then either reschedules or abandons the fragment, which logs the reason and removes the
 * fragment's state from the router. Failures caused by an unknown or non-unique user are capped by
 * a retry count, while other failures continue until the elapsed time passes the configured
 * maximum. The interval and the time limit are read from system properties on each failure.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.sae.NonUniqueUserException;
import net.jalnero.smgt.sae.sae.UnknownUserException;

class FragmentDownRetryJob extends RemoteSessionJob {

    // ------------------------------------------------------------------------
    //  Class variables and constants
    // ------------------------------------------------------------------------

    private static LogWriter debugLog =
        LogWriter.getLogWriter ("FragmentDownRetryJob", (byte) 10);

    private static LogWriter errorLog =
        LogWriter.getLogWriter ("FragmentDownRetryJob", (byte) 50);

    /**
     * With 2, the first unknown-user failure sets retryCount to 1 and reschedules, and the second
     * sets it to 2 and abandons, so such a fragment gets two notification attempts.
     */
    private static final int maxRetries = 2; // when aggregate user gone

    // ------------------------------------------------------------------------
    //  Instance variables:
    // ------------------------------------------------------------------------

    private WrapperServiceSession fragmentSession;

    // hash of the fragment session's RADIUS session ID
    private int sessionIdHash;
    // state
    private long elapsedTime; // total time trying to send this notification
    // saves what getReactivationTime returned
    private long retryInterval;
    private int  retryCount; // retries when the aggregate user cannot be found

    // ------------------------------------------------------------------------
    //  Instance methods
    // ------------------------------------------------------------------------

    protected long getDelay() {
        // regular retry interval after a failed notification
        retryInterval = getReactivationTime();
        // The property is reread on every call and the value is stored in retryInterval; runJob
        // calls this to add one interval to elapsedTime for each failed attempt.
        return retryInterval;
    }

    /**
     * The initial one-second wait goes through schedule directly and is not added to elapsedTime.
     */
    void scheduleRetry() {
        // The first attempt waits one second; a retry waits one reactivation interval.
        schedule( 1000L );  // first attempt after one second
    }

    public void runJob() {

        if ( debugLog.isActive() ) {
            debugLog.println( new StringBuffer("Fragment session [")
                .append( fragmentSession.getQualifiedSessionName() )
                .append( getUserSuffix() )
                .append( "] trying to send notification that this "
                    + "fragment has been deactivated." ).toString() );
        }

        try {
            // Returning normally ends the job without rescheduling.
            fragmentSession.fragmentDown();
            // no exception == success; nothing more to do.
        }
        catch ( Exception e ) {
            // Stop retrying when notifications are too long past due
            elapsedTime += getDelay();
            // The time limit is checked before the exception type, so it also ends unknown-user
            // retries. With the defaults of 900 s and 86400 s, elapsedTime is 86,400,000 ms after
            // 96 failures, which is not greater, so the 97th failure abandons.
            if (elapsedTime > getMaxNotificationTime()) {
                abandonFragment( "Exceeded maximum time to retry "
                        + "sending fragment down notification "
                        + " for " );
            }
            // The user that activated the aggregate session could not be
            // found; retry only a limited number of times.
            else if (e instanceof UnknownUserException   ||
                     e instanceof NonUniqueUserException) {
                retryCount += 1;
                if (retryCount < maxRetries) {
                    scheduleNext();
                } else {
                    // stop retrying and remove the fragment state from
                    // the router.
                    abandonFragment( "Could not locate the user that activated"
                            + " the aggregate session. "
                            + "Will not send fragment down for " );
                }
            }
            else {
                // Other failures reschedule without touching retryCount, so only the time limit
                // stops them.
                scheduleNext();
            }
        }
    }

    /**
     * Logs the reason with the session name, then asks the router driver to remove the fragment's
     * state by its handle; a removal failure is only logged, so the job ends either way.
     */
    private final void abandonFragment( String why ) {
        errorLog.println(
                new StringBuffer( why )
                    .append( fragmentSession.getQualifiedSessionName() )
                    .append( ". Will remove the fragment state from the router." )
                    .toString() ) ;
        try {
            fragmentSession.getRouterDriver().removeState(
                    fragmentSession.getStateHandle(), null );
        } catch (Exception exRemoveState) {
            errorLog.println (new StringBuffer()
                    .append ("Failed to remove fragment service session state ")
                    .append (fragmentSession.getQualifiedSessionName())
                    .append (" for user ")
                    .append (fragmentSession.getUserSession() == null ? null
                            : fragmentSession.getUserSession().getLoginName())
                    .append (": ")
                    .append (exRemoveState.getMessage())
                    .toString());
        }
    }

    /**
     * Reads the interval in seconds and returns milliseconds, so "60" gives 60,000; an unparsable
     * value keeps the fifteen-minute default, while zero or negative numbers are used as given.
     */
    private final long getReactivationTime() {
        String defaultTime = "900"; // number of seconds
        String timeToRetry = Main.theSystemProperties
        .getProperty ("Service.aggregate.reactivation_time", defaultTime);
        long msecsDelay = 15 * 60 * 1000; // fifteen minutes
        try {
            long normalMsecsDelay =
                Long.parseLong (timeToRetry);
            msecsDelay = normalMsecsDelay * 1000;
        } catch (NumberFormatException nfe) {
            if (debugLog.isActive()) {
                debugLog.println ("Got an exception while trying to parse "
                        + "the value for time to retry failed notification "
                        + "of fragment down. "
                        + "Will use 900 secs.");
            }
        }
        return msecsDelay;
    }

    /**
     * Parses the maximum total retry time the same way as getReactivationTime; an unparsable value
     * keeps one day, 86,400,000 ms.
     */
    private final long getMaxNotificationTime() {
        String defaultTime = "86400"; // number of seconds
        String timeToRetry = Main.theSystemProperties
        .getProperty ("Service.aggregate.max_notification_time", defaultTime);
        long msecsDelay = 24 * 60 * 60 * 1000; // one day
        try {
            long maxMsecsDelay =
                Long.parseLong (timeToRetry);
            msecsDelay = maxMsecsDelay * 1000;
        } catch (NumberFormatException nfe) {
            if (debugLog.isActive()) {
                debugLog.println ("Got an exception while trying to parse "
                        + "the value for the maximum time to retry failed "
                        + "notification if the fragment can not reach the "
                        + "aggregate during shutdown. "
                        + "Will use 900 secs.");
            }
        }
        return msecsDelay;
    }

    String getFragmentRadiusSessionId() {
        return fragmentSession.getRadiusSessionId();
    }

    public String toString() {
        return new StringBuffer("FragmentDownRetryJob[Radius session id =[")
            .append( getFragmentRadiusSessionId() )
            .append(']')
            .toString();
    }

    /**
     * Produces "] for user [name" so that runJob's message reads "[session] for user [name] trying
     * ..."; with no user session it is empty and the message reads "[session] trying ...".
     */
    private final String getUserSuffix() {
        UserSession who = fragmentSession.getUserSession();
        if (who == null) return "";
        return new StringBuffer( "] for user [")
            .append( who.getLoginName() ).toString();
    }

    private final void resetState() {
        elapsedTime = 0;
        retryCount = 0;
    }

    // ------------------------------------------------------------------------
    //  Constructors
    // ------------------------------------------------------------------------

    public FragmentDownRetryJob( WrapperServiceSession serviceSession ) {
        super();
        resetState();
        fragmentSession = serviceSession;
        // The RADIUS session ID must be non-null here, because calling hashCode on null throws
        // NullPointerException.
        sessionIdHash = fragmentSession.getRadiusSessionId().hashCode();
    }
}
// end of file

/*
 * Keep-alive job for a fragment service session that watches the fragment's aggregate session.
 * When the keep-alive fails, it marks the fragment as being deactivated by the monitor and stops
 * the fragment service through its user session. If stopping throws, it adds one interval to the
 * elapsed retry time and schedules a retry, until that time passes the configured maximum. The
 * constructor fills the inherited aggregate names and subscriber reference from the session's
 * attributes.
 */
package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.util.SSG_Exception;

class FragmentSessionMonitorJob extends KeepAliveJob {

    // total time spent retrying to deactivate the fragment session
    private long retryElapsed ;

    protected void handleKeepAliveFailure() {

        if ( logger.isActive() ) {
            logger.println( new StringBuffer( "Fragment service session ")
                .append( session.getQualifiedSessionName() )
                .append( " for user " )
                .append( session.getUserSession().getLoginName() )
                .append( " detected that aggregate session [" )
                .append( subscriptionName )
                .append( "] is not active. Will terminate fragment session." )
                .toString() );
        }

        // mark the session as being deactivated by the monitor
        ((WrapperServiceSession)session).setDeactivatingByMonitor();

        try {
            // The stop request names the fragment's own subscription and session, not the
            // aggregate names held in subscriptionName and sessionName.
            session.getUserSession().stopService( session.getSubscriptionName(),
                                    session.getSessionName(),
                                    6,
                                    0 );
        } catch (SSG_Exception stope) {
            traceLogger.println( new StringBuffer(
                      "Failed to auto deactivate fragment service session ")
                .append( session.getQualifiedSessionName() )
                .append( " for user " )
                .append( session.getUserSession().getLoginName() )
                .append( " when fragment session detected that correspondent "
                        + "aggregate service is not active: " )
                .append( stope.getMessage() )
                .toString() );
            // give up after max interval
            retryElapsed += interval;
            // Example: with the default one-day maximum and an interval of 60,000, the 1441st
            // failed stop brings the total to 86,460,000 and retries end.
            if (retryElapsed > getMaxRetryTime()) {
                if ( logger.isActive() ) {
                    logger.println( new StringBuffer( "Exceeded maximum time "
                        + "to retry auto deactivating the fragment service "
                        + "session ")
                        .append( session.getQualifiedSessionName() )
                        .append( " for user " )
                        .append( session.getUserSession().getLoginName() )
                        .append( " after detecting that correspondent "
                                + "aggregate session [" )
                        .append( subscriptionName )
                        .append( "] is not active. "
                                 + "Will stop trying to terminate fragment "
                                 + "session." )
                        .toString() );
                }
            }
            else scheduleRetry();
        }
    }

    /**
     * Reads the same property as FragmentDownRetryJob's maximum, in seconds, and returns
     * milliseconds; an unparsable value keeps 86,400,000 ms.
     */
    private final long getMaxRetryTime() {

        String defaultTime = "86400"; // number of seconds
        String maxTime = Main.theSystemProperties
        .getProperty ("Service.aggregate.max_notification_time", defaultTime);
        long msecsDelay = 24 * 60 * 60 * 1000;

        try {
            long normalMsecsDelay =
                Long.parseLong (maxTime);
            msecsDelay = normalMsecsDelay * 1000;
        } catch (NumberFormatException nfe) {
            if (logger.isActive()) {
                logger.println ("Got an exception while trying to parse "
                        + "the value for time to retry failed notification. "
                        + "Will use 86400 secs.");
            }
        }

        return msecsDelay;
    }

    /**
     * The elapsed retry time starts at zero for each new job.
     */
    private final void resetState() {
        retryElapsed = 0;
    }

    FragmentSessionMonitorJob( ServiceSession svcSess ) {
        super( svcSess, 0, true );
        resetState();
        savedRadiusSessionId = session.getRadiusSessionId();
        // track the aggregate service and session this fragment belongs to
        ServiceSessionAttributes attr = session.getAttr();
        subscriptionName = attr.getAggregateServiceName();
        sessionName      = attr.getAggregateSessionName();
        // The session passed in must be a WrapperServiceSession, because both this constructor and
        // handleKeepAliveFailure cast it.
        userRegistry     = ((WrapperServiceSession)session).getSubscriberRef();
    }
}

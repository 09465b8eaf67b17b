package net.jalnero.smgt.sae.session;

import java.util.Collections;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.service.ServiceFragment;

/**
 * A class that retries activating or deactivating a <code>ServiceFragment</code> of an
 * aggregate session.
 * <p>
 * The retry interval is read when the delay is requested, from the system property identified by
 * <code>READ_REACTIVATION_TIME_KEY</code>.
 * </p>
 */
public class FragmentRetryJob extends RemoteSessionJob {

    /** Activation action identifier. */
    protected static final int ACTIVATE = 0;

    
    /** Deactivation action identifier. */
    protected static final int DEACTIVATE = 1;

    
    /** The logger to use for the activation retry. */
    private final static LogWriter activationLog = LogWriter.getLogWriter(
            "ActivationDeactivationRetryJob", (byte) 10);

    
    /** The <code>LogWriter</code> for failure. */
    private final static LogWriter failureLog = LogWriter.getLogWriter(
            "ActivationDeactivationRetryJob", (byte) 50);

    
    /** The system property key to read when setting the delay between retry attempts. */
    private final static String READ_REACTIVATION_TIME_KEY = "Service.aggregate.reactivation_time";

    
    /** The system property key to read when setting maximum time for deactivating fragments. */
    private final static String READ_MAX_NOTIFICATION_TIME_KEY = "Service.aggregate.max_notification_time";

    
    /** The default value for time between retry attempts in seconds. */
    private final static String READ_REACTIVATION_TIME_DEFAULT_VALUE = "900";

    
    /** The default value for maximum time for deactivating fragments sessions. */
    private final static String READ_MAX_NOTIFICATION_DEFAULT_VALUE = "86400";

    
    /**
     * Maximum number of retry attempts.
     */
    private static final int MAX_RETRIES = 2;
    
    /** The fragment service session to activate. */
    private ServiceFragment fragment;
    
    /** The subscriber index. */
    private int subscriberIndex;
    
    /** The aggregate session to which the fragment session belongs. */
    private AggregateServiceSession aggregateSession;

    /** Action: ACTIVATE or DEACTIVATE. */
    private int action;

    /** A key used to identify this job among a series of jobs being retried. */
    protected String sessionKey;

    /** The elapsed time in retrying the activation of a fragment session. */
    private long elapsedTime;

    /** The time to wait before the next retry. */
    private long retryInterval;

    /** The number of activation attempts on a fragment. */
    private int attempts;
    
    
    /**
     * Returns the time to wait before issuing the next retry.
     * 
     * @return the time to wait in milliseconds
     */
    protected long getDelay() {
        // The interval is re-read on every scheduling, so property changes apply to the next
        // retry. It is stored because runJob adds it to elapsedTime.
        retryInterval = readReactivationTime();
        return retryInterval;
    };
    
    
    /**
     * Retries activation/deactivation of the specified fragment, unless the number of attempts
     * is exhausted or the aggregate session state makes it unnecessary.
     */
    public void runJob() {
        
        String actionName = action == ACTIVATE ? "activating " : "deactivating ";
        
        if (activationLog.isActive())
            activationLog.println(new StringBuffer("Aggregate session [")
                .append(aggregateSession.getQualifiedSessionName())
                .append(getUserSuffix()).append("] retrying ")
                .append(actionName)
                .append(" fragment service session [")
                .append(fragment.getServiceName())
                .append("] for user represented by the expression [")
                .append(fragment.getSubscriberRefExpr())
                .append("] and subscriber index ")
                .append(subscriberIndex)
                .append('.')
                .toString());
        
        // The aggregate's state is read once, and every decision below uses this value.
        int state = aggregateSession.getSessionState();
        
        // attempts is raised only through incrementAttempts, which this class never calls itself.
        // After MAX_RETRIES (2), the job gives up.
        if (attempts >= MAX_RETRIES) {
        	failureLog.println
                (new StringBuffer
                 ("Failed to retry ").append(actionName)
                 .append(" fragment service session ")
                 .append(fragment.getServiceName())
                 .append(" for user represented by the expression [")
                 .append(fragment.getSubscriberRefExpr())
                 .append("]. Could not locate user to activate it. Will give up trying.")
                 .toString());

            // Only a deactivation that gives up while the aggregate is in state 3 or 2 is handed
            // back to the aggregate; an activation that gives up just stops.
            if(action == DEACTIVATE
                    && (state == 3
                            || state == 2)) {
                
                aggregateSession.reactToGiveUpRetryDeactivating(fragment, subscriberIndex);
            }
            return;
        }
        // session states 3 and 2 of the aggregate block direct activation/deactivation
        if (action == ACTIVATE) {
            if(state != 3 
                    && state != 2) {
                
                try {
                    // The job passes itself so the aggregate can reschedule this same job on
                    // failure.
                    aggregateSession.activateFragments(Collections.singleton(fragment),this);

                } catch (Exception e) {
                    /*
                     * We don't care, because we have been submitted, and thus, we will be
                     * retried later.
                     */
                }
            }
        } else {
            // Outside states 3 and 2, deactivation is tried again directly and no elapsed time is
            // counted.
            if(state != 3 
                    && state != 2) {
                aggregateSession.deactivateFragments(Collections.singleton(fragment),this);
            }
            else {
                // Elapsed time is the sum of the last-read intervals, not wall-clock time. With
                // the defaults of 900 s and 86400 s, the limit is exceeded on the 97th blocked run
                // (97 × 900 = 87300).
                elapsedTime += retryInterval;

                if(elapsedTime > readMaxNotificationTime()) {
                    failureLog.println(
                            new StringBuffer()
                            .append("Exceeded maximum time to retry deactivating failed deactivation of fragment service session ")
                            .append(fragment.getServiceName())
                            .append(" for user represent by the expression [")
                            .append(fragment.getSubscriberRefExpr())
                            .append("]. Will remove the aggregate session state from the router: ")
                            .append(aggregateSession.getQualifiedSessionName())
                            .append('.')
                            .toString());
                    // Past the limit, the aggregate is told to stop waiting, and this job does not
                    // retry the fragment again.
                    aggregateSession.reactToExpiredRetryDeactivatingFragments();
                } else {
                    aggregateSession.deactivateFragments(Collections.singleton(fragment),this);
                }
            }
        }
        
    }

    
    /** Increments the number of attempts to retry activation or deactivation issued so far. */
    void incrementAttempts() {
        attempts++;
    }

    
    /**
     * Returns the delay or time to wait before the next activation attempt. By default, it returns
     * the values of the key <code>READ_REACTIVATION_TIME_KEY</code>.
     * 
     * @return the time to wait before the next retry in milliseconds
     */
    private final long readReactivationTime() {

        // The property is in seconds; the default of 900 gives 900000 ms.
        String time = Main.theSystemProperties.getProperty
        	(READ_REACTIVATION_TIME_KEY, READ_REACTIVATION_TIME_DEFAULT_VALUE);
        long spaceInMillis = 0;
        
        try {
            spaceInMillis = Long.parseLong(time);
            spaceInMillis *= 1000l;
            
        } catch (NumberFormatException e) {
            // A non-numeric value falls back to the default rather than failing the retry.
            spaceInMillis = 1000l * Long.parseLong(READ_REACTIVATION_TIME_DEFAULT_VALUE);
            
            if (activationLog.isActive()) 
                activationLog.println
                    ("Got an exception while trying to parse the value for time to retry failed "
                     + "activation or deactivation of fragment sessions. Will use "
                     + READ_REACTIVATION_TIME_DEFAULT_VALUE
                     + " secs.");
        }
        
        return spaceInMillis;
    }

    
    /**
     * Returns the maximum time allowed for trying to deactivate fragment sessions that can not be
     * reached. The property is <code>READ_MAX_NOTIFICATION_TIME_KEY</code>.
     * 
     * @return the number of milliseconds allowed to deactivate fragments sessions
     */
    private final long readMaxNotificationTime() {

        // The property is in seconds; the default of 86400 gives 86400000 ms, which is one day.
        String time = Main.theSystemProperties.getProperty
        	(READ_MAX_NOTIFICATION_TIME_KEY, READ_MAX_NOTIFICATION_DEFAULT_VALUE);
        long maxTime = 0;

        try {
            maxTime = Long.parseLong(time);
            maxTime *= 1000l;
        } catch (NumberFormatException e) {
            maxTime = 1000l * Long.parseLong(READ_MAX_NOTIFICATION_DEFAULT_VALUE);
            
            if (activationLog.isActive()) 
                activationLog.println
                    ("Got an exception while trying to parse the value for the maximum time to "
                     + "retry failed notifications if the aggregate can not reach the fragment "
                     + "during shutdown. Will use "
                     + READ_MAX_NOTIFICATION_DEFAULT_VALUE
                     + " secs.");
        }

        return maxTime;
    }

    
    /*
     * ----------------------------------------------------------------------------------------
     * Public Interface
     * ----------------------------------------------------------------------------------------
     */
    
    /*
     * 
     * @see net.jalnero.smgt.sae.session.RemoteSessionJob#getRadiusSessionId()
     */
    String getRadiusSessionId() {
        return aggregateSession.getRadiusSessionId();
    }

    
    /**
     * Returns the activation action associated with this instance.
     * 
     * @return the activation action associated with this instance
     */
    public int getAction() {
        return action;
    }

    
    /**
     * This method returns the session key that would identify this job to a caller searching for
     * jobs to cancel.
     * 
     * @return the retry session key that this job will register itself with
     */
    String getSessionKey() {
        // The key joins the aggregate's RADIUS session id, the service name and the subscriber
        // expression with no separator.
        return sessionKey;
    }

    
    // Creates a chatlog-printable string summarizing this instance.
    public String toString() {
        return new StringBuffer("ActivationDeactivationRetryJob[Radius session id =[")
                .append(getRadiusSessionId()).append(']').toString();
    }

    
    /**
     * Returns the subscriber index for the fragment session.
     * 
     * @return the subscriber index for the fragment session
     */
    int getSubscriberIndex() {
        return subscriberIndex;
    }

    
    /**
     * Returns a string suffix with the name of the user represented by the aggregate session. It
     * returns an empty string if there is no user session, and the string "] for user [username"
     * otherwise.
     * 
     * @return a suffix string built from the user name
     */
    private final String getUserSuffix() {
        // The suffix closes the bracket the caller opened, giving "[name] for user [login" and
        // leaving the caller to close it.
        UserSession session = aggregateSession.getUserSession();

        if (session == null)
            return "";
        else
            return new StringBuffer("] for user [").append(session.getLoginName()).toString();
    }

    
    /*
     * ----------------------------------------------------------------------------------------
     * Constructor
     * ----------------------------------------------------------------------------------------
     */

    /**
     * Resets the elapsed time and the number of attempts.
     */
    private final void resetState() {
        elapsedTime = 0;
        attempts = 0;
    }
    
    
    /**
     * Sets instance variables.
     * 
     * @param aggregate the aggregate session
     * @param fragment the fragment session that needs to be activated
     * @param action the action that this retry job should use
     * @param subscriberIndex the subscriber index for retry actions
     */
    public FragmentRetryJob(AggregateServiceSession aggregate, ServiceFragment fragment, int action, int subscriberIndex) {
        // A new job starts with no attempts and no elapsed time.
        resetState();
        
        aggregateSession = aggregate;
        this.fragment = fragment;
        this.action = action;
        // The key is fixed at construction, using the aggregate's RADIUS session id at that
        // moment.
        sessionKey = new StringBuffer().append(aggregateSession.getRadiusSessionId()).append(
                fragment.getServiceName()).append(fragment.getSubscriberRefExpr()).toString();
        this.subscriberIndex = subscriberIndex;
    }
}

/*
 * Reports why a subscription or service-session change was refused, as one of fourteen reason
 * codes. Each code constant is also the index of its default text in reasonMessages, which the
 * constructor uses when no explicit message is passed, appending the subscription's user IP,
 * service name and session name. Callers read the code with getReason and the refused bean with
 * getSourceBean.
 */
package net.jalnero.smgt.sae.portal;

public class ServiceAuthenticationException extends SspException {

    public static final int PUBLIC_IP_AUTHENTICATION = 0;
    public static final int MUTEX_GROUPS = 1;
    public static final int SERVICE_AUTHORIZATION = 2;
    public static final int ANONYMOUS_USER = 3;
    public static final int AUTH_PRECLUDES_ACTIVATE_ON_LOGIN = 4;
    public static final int INHERITED_SUBSCRIPTION = 5;
    public static final int SERVICE_UNAVAILABLE = 6;
    public static final int SUBSCRIPTION_AUTHORIZATION = 7;
    public static final int ACTIVATE_ONLY = 8;
    public static final int INVISIBLE = 9;
    public static final int FILTERED_OUT = 10;
    public static final int NO_SESSION_MODIFICATION = 11;
    public static final int TRANSIENT_EXCEPTION = 12;
    public static final int PERSISTENT_ACTIVATION = 13;
    /**
     * Order must match the constants above: entry 0 is PUBLIC_IP_AUTHENTICATION and entry 13 is
     * PERSISTENT_ACTIVATION, so a new code needs its text at the same index.
     */
    private static final String reasonMessages[] = { "Authentication via E-series router of public IP address credentials failed.", "Service mutex groups currently forbid this subscription activation or modification.", "Service authorization plug-ins forbid this subscription activation or service session modification.", "Failed to modify/add/delete subscription: Anonymous users are forbidden from modifying their subscriptions.", "Failed to modify subscription: Subscriptions that require authentication can not be automatically activated upon login.", "Failed to modify subscription: Subscriptions that are inherited from another subscriber profile can not be modified.", "Failed to self subscribe to a service: Service is currently not available for subscription.", "Subscription authorization plug-ins forbid this service self subscription or service self unsubscription.", "It is not allowed to deactivate a subscription to an activate-only service through the portal API.", "It is not allowed to activate or deactivate a subscription to an invisible service through the portal API.", "It is not allowed to activate or deactivate a subscription filtered out by RADIUS auth plug-in through the portal API.", "It is not allowed to modify an active ISP service session.", "Failed to activate/deactivate service due to a transient problem.", "Failed to add a persistent activation." };
    /**
     * May be null, in which case the default message carries no user details.
     */
    private Subscription sourceBean;
    private int reason;

    public Subscription getSourceBean() {
        return sourceBean;
    }

    public int getReason() {
        return reason;
    }

    /**
     * With a null message, reasonCode must be 0 to 13 or the array lookup throws. A non-null subscription
     * adds user IP, service name and session name to the message. An explicit message is used as
     * given, and reasonCode is stored without being checked.
     */
    ServiceAuthenticationException(Subscription subscription, int reasonCode, String message) {
        // Example: code MUTEX_GROUPS (1), a null message and a subscription with IP ip, service
        // svc and session s1 give the mutex-groups text followed by " User IP= ip, Service
        // name=svc, Session name=s1."
        super(message == null ? new StringBuffer().append(reasonMessages[reasonCode]).append(subscription != null
                ? new StringBuffer(" User IP= ").append(subscription.getUserIp()).append(", Service name=")
                        .append(subscription.getServiceName()).append(", Session name=").append(subscription.getSessionName()).append('.').toString()
                : "").toString() : message);

        sourceBean = subscription;
        reason = reasonCode;
    }
}

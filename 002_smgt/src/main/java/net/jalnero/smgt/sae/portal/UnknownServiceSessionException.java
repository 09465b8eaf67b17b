/*
 * Signals that a subscription's service session is not active; the message is built at
 * construction from the subscription's subscription name, session name and session ID, so the
 * subscription must be non-null, and it is also kept as the source bean.
 */
package net.jalnero.smgt.sae.portal;

public class UnknownServiceSessionException extends SspException {

    private Subscription sourceBean;

    public Subscription getSourceBean() {
        return sourceBean;
    }

    UnknownServiceSessionException(Subscription subscription) {
        super(new StringBuffer("Failed to access service session [subscription name: ").append(subscription.getSubscriptionName()).append(", session name: ").append(subscription.getSessionName()).append("], for user with ID ").append(subscription.getSessionId()).append(". The session is not currently active.").toString());
        sourceBean = subscription;
    }
}

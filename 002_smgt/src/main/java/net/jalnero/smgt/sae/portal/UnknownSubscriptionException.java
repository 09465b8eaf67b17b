/*
 * Signals an unknown subscription, holding the Subscription bean involved and setting no message
 * of its own.
 */
package net.jalnero.smgt.sae.portal;

public class UnknownSubscriptionException extends PortalException {

    private Subscription sourceBean;

    public Subscription getSourceBean() {
        return sourceBean;
    }

    UnknownSubscriptionException(Subscription subscription) {
        sourceBean = subscription;
    }
}

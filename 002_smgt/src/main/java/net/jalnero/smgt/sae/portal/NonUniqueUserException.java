package net.jalnero.smgt.sae.portal;

/**
 * Signals that the given user does not identify a single subscriber.
 */
public class NonUniqueUserException extends PortalException {

    private User sourceUser;

    public User getSourceBean() {
        return sourceUser;
    }

    /**
     * Package-private, so only the portal package creates it. The exception carries no message.
     */
    NonUniqueUserException( User bean ) {
        this.sourceUser = bean;
    }

}

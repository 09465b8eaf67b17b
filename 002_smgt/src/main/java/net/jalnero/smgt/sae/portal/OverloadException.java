package net.jalnero.smgt.sae.portal;

/**
 * This error indicates that the portal is under excessive load.
 */
public class OverloadException extends PortalException {

    /**
     * Kept in its own field because super() leaves Throwable's message null. getMessage returns
     * this value instead.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    /**
	 * Constructor for OverloadException.
	 */
    protected OverloadException( String message ) {
        super();
        this.message = message;
    }

}

/*
 * Carries a caller-supplied text, returned by getMessage in place of the superclass message.
 */
package net.jalnero.smgt.sae.portal;

public class UnsupportedException extends PortalException {

    private String message;

    public String getMessage() {
        return message;
    }

    
    public UnsupportedException(String text) {
        message = text;
    }
}

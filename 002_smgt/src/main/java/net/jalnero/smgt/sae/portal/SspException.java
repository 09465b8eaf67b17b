/*
 * Keeps its own message, returned by getMessage in place of the superclass one, plus a separate
 * web message that stays null until setWebMessage is called.
 */
package net.jalnero.smgt.sae.portal;

public class SspException extends PortalException {

    private String message;
    private String webMessage;

    public String getMessage() {
        return message;
    }

    public String getWebMessage() {
        return webMessage;
    }

    public void setWebMessage(String text) {
        webMessage = text;
    }

    protected SspException(String text) {
        message = text;
    }
}

package net.jalnero.smgt.sae.session;

/** The NoCurrentSessionException class indicates the current UserSession
 *  has been removed since an operation started.
 */


public class NoCurrentSessionException extends SessionException {

    /**
     * PortalLoginRequest.startUnauthSession rethrows this type rather than dropping it.
     */
    public NoCurrentSessionException(String message) {
        super(message);
    }

}

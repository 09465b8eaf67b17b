package net.jalnero.smgt.sae.portal;

/**
 * Signals a failed login, carrying the login name and the current IP.
 */
public class LoginException extends SspException {

    private String currentIp;
    private String loginName;

    public String getCurrentIp() {
        return currentIp;
    }

    public String getLoginName() {
        return loginName;
    }

    /**
     * Package-private, so only the portal package creates it. reason becomes the exception
     * message.
     */
    LoginException( String currentIp, String loginName, String reason ) {
        super( reason );
        this.currentIp = currentIp;
        this.loginName = loginName;
    }

}

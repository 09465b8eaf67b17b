/*
 * User exception describing a failed service authentication. It carries a reason of type SAET
 * together with the user IP, service name, session name and a free-text message.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

public final class ServiceAuthenticationException extends UserException {
    public SAET reason;
    public String userIp;
    public String serviceName;
    public String sessionName;
    public String message;

    /**
     * Gives the four string fields empty defaults; reason has no default and stays null unless a
     * constructor sets it.
     */
    private final void this_() {
        this.userIp = "";
        this.serviceName = "";
        this.sessionName = "";
        this.message = "";
    }

    public ServiceAuthenticationException() {
        super(ServiceAuthenticationExceptionHelper.id());
        this_();
    }

    /**
     * The __why text is appended after a space to the repository ID to form the Java exception
     * message, whereas the five-field constructor uses the ID alone.
     */
    public ServiceAuthenticationException(String __why, SAET _reason, String _userIp, String _serviceName, String _sessionName, String _message) {
        super(ServiceAuthenticationExceptionHelper.id() + ' ' + __why);
        this_();
        this.reason = _reason;
        this.userIp = _userIp;
        this.serviceName = _serviceName;
        this.sessionName = _sessionName;
        this.message = _message;
    }

    public ServiceAuthenticationException(SAET _reason, String _userIp, String _serviceName, String _sessionName, String _message) {
        super(ServiceAuthenticationExceptionHelper.id());
        this_();
        this.reason = _reason;
        this.userIp = _userIp;
        this.serviceName = _serviceName;
        this.sessionName = _sessionName;
        this.message = _message;
    }

}

/*
 * Exception raised when an authorization is refused, carrying a message field that
 * AuthorizationDeniedHelper reads and writes. Each constructor first resets message to an empty
 * string, so the no-argument form leaves it empty rather than null.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.UserException;

/**
 * Supertype: org.omg.CORBA.UserException
 */
public final class AuthorizationDenied extends UserException {
    public String message;

    private final void resetMessage() {
        this.message = "";
    }

    public AuthorizationDenied() {
        super(AuthorizationDeniedHelper.id());
        resetMessage();
    }

    public AuthorizationDenied(String _why, String _m) {
        // The Java message is the repository id, a space, then _why; for example, _why "quota"
        // gives "IDL:sspPlugin/PluginInterface/AuthorizationDenied:1.0 quota", while message keeps
        // _m separately.
        super(new StringBuffer().append(AuthorizationDeniedHelper.id()).append(' ').append(_why).toString());
        resetMessage();
        this.message = _m;
    }

    public AuthorizationDenied(String _m) {
        super(AuthorizationDeniedHelper.id());
        resetMessage();
        this.message = _m;
    }
}

/*
 * Wide-string counterpart of AuthorizationDenied with the same constructors and message field. Its
 * id comes from AuthorizationDeniedWHelper, which carries message on the wire as a wstring.
 */
package net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage;

import org.omg.CORBA.UserException;

/**
 * Supertype: org.omg.CORBA.UserException
 */
public final class AuthorizationDeniedW extends UserException {
    public String message;

    private final void resetMessage() {
        this.message = "";
    }

    public AuthorizationDeniedW() {
        super(AuthorizationDeniedWHelper.id());
        resetMessage();
    }

    public AuthorizationDeniedW(String _why, String _m) {
        // With _why "x", the Java message becomes the id, a space, then "x"; message holds _m on
        // its own.
        super(new StringBuffer().append(AuthorizationDeniedWHelper.id()).append(' ').append(_why).toString());
        resetMessage();
        this.message = _m;
    }

    public AuthorizationDeniedW(String _m) {
        super(AuthorizationDeniedWHelper.id());
        resetMessage();
        this.message = _m;
    }
}

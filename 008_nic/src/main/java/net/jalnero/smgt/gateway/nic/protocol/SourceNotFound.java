/*
 * Carries a message as a CORBA user exception identified by SourceNotFoundHelper's repository id;
 * message starts empty, and a given reason is appended only to the exception text.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UserException;

public final class SourceNotFound extends UserException {
    public String message;

    private final void this_() {
        message = "";
    }

    public SourceNotFound() {
        super(SourceNotFoundHelper.id());
        this_();
    }

    public SourceNotFound(String _reason, String message) {
        super(SourceNotFoundHelper.id() + " " + _reason);
        this_();
        this.message = message;
    }

    public SourceNotFound(String message) {
        super(SourceNotFoundHelper.id());
        this_();
        this.message = message;
    }
}

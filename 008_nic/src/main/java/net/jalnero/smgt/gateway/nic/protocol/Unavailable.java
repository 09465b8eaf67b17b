/*
 * Carries a message as a CORBA user exception identified by UnavailableHelper's repository id;
 * message starts empty, and a given reason only extends the exception text.
 */
package net.jalnero.smgt.gateway.nic.protocol;

import org.omg.CORBA.UserException;

public final class Unavailable extends UserException {
    public String message;

    private final void this_() {
        message = "";
    }

    public Unavailable() {
        super(UnavailableHelper.id());
        this_();
    }

    public Unavailable(String _reason, String message) {
        super(UnavailableHelper.id() + " " + _reason);
        this_();
        this.message = message;
    }

    public Unavailable(String message) {
        super(UnavailableHelper.id());
        this_();
        this.message = message;
    }
}

/*
 * User exception signalling a script syntax problem, carrying a message that defaults to an empty
 * string. The two-argument constructor appends its reason, after a space, to the repository ID to
 * form the Java exception message.
 */
package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.UserException;

public final class ScriptSyntaxError extends UserException {
    public String message;

    private final void this_() {
        this.message = "";
    }

    public ScriptSyntaxError() {
        super(ScriptSyntaxErrorHelper.id());
        this_();
    }

    public ScriptSyntaxError(String __why, String _message) {
        super(ScriptSyntaxErrorHelper.id() + ' ' + __why);
        this_();
        this.message = _message;
    }

    public ScriptSyntaxError(String _message) {
        super(ScriptSyntaxErrorHelper.id());
        this_();
        this.message = _message;
    }

}

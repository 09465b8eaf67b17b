package net.jalnero.smgt.sae.portal;

import java.io.PrintWriter;

/**
 * Base exception of the portal package.
 * <br>If a cause is set, its stack trace is printed instead of this one.
 */
public class PortalException extends Exception {

    /**
     * Separate from Throwable's own cause, so getCause does not return it.
     */
    private Exception cause;

    void setCause( Exception ex ) {
        cause = ex;
    }

    /**
     * Only the PrintWriter form is redirected to the cause. printStackTrace() and the PrintStream
     * form still print this exception's own trace.
     */
    public void printStackTrace( PrintWriter writer ) {
        if ( cause == null ) {
            super.printStackTrace( writer );
        }
        else {
            cause.printStackTrace( writer );
        }
    }

    private void initFields() {
        this.cause = null;
    }

    protected PortalException() {
        super();
        initFields();
    }
}

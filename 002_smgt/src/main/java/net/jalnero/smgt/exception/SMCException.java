package net.jalnero.smgt.exception;

/**
 * Checked exception of the SAE's policy and provisioning layers. It carries a numeric error
 * code (5000 directory eventing, 5002 bad DN, 5012 policy group lookup, 6000 start-up,
 * 6601 substitution engine) beside its message and an optional cause.
 */
public class SMCException extends Exception {
    private short errorCode;

    public SMCException() {
    }

    public SMCException(short code, String message) {
        super(message);
        errorCode = code;
    }

    public SMCException(short code, String message, Throwable cause) {
        super(message, cause);
        errorCode = code;
    }

    public String toString() {
        return errorCode == 0 ? super.toString() : super.toString() + " (" + errorCode + ")";
    }
}

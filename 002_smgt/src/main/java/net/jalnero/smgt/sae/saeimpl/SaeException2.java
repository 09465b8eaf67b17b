package net.jalnero.smgt.sae.saeimpl;

/**
 * Checked exception with the four usual constructors; a cause, when given, is handed to Exception
 * unchanged.
 */
public class SaeException2 extends  Exception {
    public SaeException2() {
    }

    /**
     * @param msg Error message
     */
    public SaeException2(String msg) {
        super(msg);
    }

    /**
     * @param msg Error message
     * @param ohYes the cause
     */
    public SaeException2(String msg, Throwable ohYes) {
        super(msg, ohYes);
    }

    /**
     * @param ohYes the cause
     */
    public SaeException2(Throwable ohYes) {
        super(ohYes);
    }
}

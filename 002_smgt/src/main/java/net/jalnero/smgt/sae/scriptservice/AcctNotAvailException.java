package net.jalnero.smgt.sae.scriptservice;

/**
 * Accounting data is not available now; try again after {@link #getInterval()}.
 *
 */
public class AcctNotAvailException extends ScriptServiceException {

    /**
     * Retry interval; 60 unless the two-argument constructor supplies one.
     */
    private int interval;
    
    public int getInterval() {
        return interval;
    }

    private final void initDefaults() {
	interval=60;
    }

    /**
     * @param msg Error message
     */
    public AcctNotAvailException(String msg) {
	super(msg);
	initDefaults();
    }
    /**
     * @param msg Error message
     * @param interval retry interval
     */
    public AcctNotAvailException(String msg,int interval) {
	super(msg);
	// Defaults are set first so that the explicit interval overrides them.
	initDefaults();
	this.interval=interval;
    }
}

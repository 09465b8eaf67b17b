package net.jalnero.smgt.sae.session;

import net.jalnero.smgt.sae.util.SSG_Exception;

/**
 * An exception related to actions performed on service sessions.
 */
public class ServiceSessionActionException extends SSG_Exception {

    /** activation action */
    public static final int ACTION_ACTIVATION = 0;
    
    /** deactivation action */
    public static final int ACTION_DEACTIVATION = 1;
    
    /** modify action */
    public static final int ACTION_MODIFY = 2;
    
    /** get accounting action */
    public static final int ACTION_GET_ACCOUNTING = 3;

    /** discard action */
    public static final int ACTION_DISCARD = 4;

    /** invalid action */
    public static final int ACTION_INVALID = 5;

    /** minimum action code */
    private static final int ACTION_MIN = ACTION_ACTIVATION;

    /** maximum action code */
    private static final int ACTION_MAX = ACTION_DISCARD;

    /** action names */
    public static final String[] ACTION_NAMES = {
        "activating service session",
        "deactivating service session",
        "modifying service session",
        "retrieving accounting data",
        "discarding service session",
        "performing 'action' with invalid code "
        + "(it must be either 'activation', 'deactivation', 'modify', 'get accounting' "
        + "or 'discarding')"
    }; 

    /** the action */
    private int action;

    
    /**
     * Sets the action.
     *
     * @param action the action
     */
    private final void setAction(int action) {
        // Any code outside 0..4 is stored as ACTION_INVALID (5), so ACTION_NAMES[action] in
        // toString always stays in range.
        this.action = (action >= ACTION_MIN && action <= ACTION_MAX) ? action : ACTION_INVALID;
    }
    

    /**
     * Returns the action for which this exception was thrown.
     *
     * @return the action
     */
    public int getAction() {
        return action;
    }
    

    /**
     * Returns an indication of error.
     *
     * @return description of error
     */
    public String toString() {
        // The action text is added only when there is a contained exception; otherwise this is the
        // plain superclass text.
        String es = super.toString();
        Exception e = getContainedException();

        if (e == null)
            return es;
        else
            return new StringBuffer().
                append(es).
                append(": While ").
                append(ACTION_NAMES[action]).
                append(", got the following exception: ").
                append(e).
                toString();
    }

    
    /**
     * Constructor with action.
     *
     * @param action the action
     */
    public ServiceSessionActionException(int action) {
        // Without a message, the error text comes from the superclass default.
        setAction(action);
    }

    
    /**
     * Constructor with error message and action.
     *
     * @param message the error message
     * @param action the action
     */
    public ServiceSessionActionException(String message, int action) {
        super(message);

        // The action is set after super() so that an out-of-range code still becomes
        // ACTION_INVALID.
        setAction(action);
    }
}

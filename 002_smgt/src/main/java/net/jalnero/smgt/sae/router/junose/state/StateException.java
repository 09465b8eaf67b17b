package net.jalnero.smgt.sae.router.junose.state;

/**
 * A general exception type for the state of any instance of a COPS Handle-Type
 * context.
 * 
 */
class StateException extends Exception
{
    /**
     * Carries no message or cause; only the exception type reports the failure.
     */
    public StateException() {}

}

package net.jalnero.smgt.sae.router;

/**
 * This interface is for notification about driver/router state change.
 *
 */

public interface RouterStateListener {

    /** Called when router goes into connected state */
    void routerConnected(RouterDriverHolder driver)
        throws RouterException;

    /** Called when router goes into operational state */
    void routerOperational(RouterDriverHolder driver)
        throws RouterException;

    /** Called when router goes into shutdown state */
    void routerShutdown(RouterDriverHolder driver)
        throws RouterException;

    /** Called when router goes into dormant state */
    void routerDormant(RouterDriverHolder driver)
        throws RouterException;

}

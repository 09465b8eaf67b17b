package net.jalnero.smgt.sae.router;

/** 
 * Interface that describes the manufacturing methods for RouterDriver
 * instances.  The RouterRegistry keeps the drivers it receives from this
 * factory.
 *
 *
 */
public interface DriverFactory {
    /**
     * May return null. The registry then throws RouterDriverException, and caches any non-null
     * result.
     */
    public RouterDriver createDriver(String routerName);
}

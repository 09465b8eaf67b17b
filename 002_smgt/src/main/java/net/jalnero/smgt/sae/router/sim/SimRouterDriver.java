package net.jalnero.smgt.sae.router.sim;

import java.util.Properties;

/**
 * All behaviour comes from SimRouterDriver2; this class only forwards the constructors.
 */
public class SimRouterDriver extends SimRouterDriver2 {
    public SimRouterDriver() { }
    public SimRouterDriver(String rname, Properties props) {
	super(rname, props);
    }
}

/*
 * Builds the simulated-router driver manager. initialize keeps the "Router.sim." properties, and
 * createInstance constructs a SimDriverManager from them and registers it under
 * SimDriverManager.COMPONENT_KEY, where SimDriverManager.getInstance finds it. reload hands a
 * fresh subset to reloadDrivers.
 */
package net.jalnero.smgt.sae.router.sim;

import java.util.Properties;

import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

/**
 * Generate Simulated Router instances.
 */
public class SimRouterFactory implements IComponentFactory {
    private Properties properties;
    private SimDriverManager driverManager;

    /**
     * An empty subset is accepted; the manager then starts with no drivers.
     */
    public void initialize(Properties props) throws FactoryException {
	properties = PropertyUtil.getPropertiesByPrefix(props, "Router.sim.");
    }
    
    public Object createInstance() throws FactoryException {
	driverManager = new SimDriverManager(properties);
	Main.theComponentRegistry.put(SimDriverManager.COMPONENT_KEY, driverManager);
	return driverManager;
    }
    
    public void reload(Properties props) throws FactoryException {
	properties = PropertyUtil.getPropertiesByPrefix(props, "Router.sim.");
	// Before createInstance only the stored subset is refreshed.
	if(driverManager != null) {
	    driverManager.reloadDrivers(properties); 
	}
    }
}

/*
 * Builds the proxy driver manager for the component framework. initialize keeps only the
 * properties under the "Router.proxy." prefix, and createInstance builds a ProxyDriverManager from
 * them and publishes it in the central component registry. reload passes a fresh prefix subset to
 * that manager, and initialize must run before createInstance.
 */
package net.jalnero.smgt.sae.router.sim;

import java.util.Properties;

import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

/**
 * Generate instances of a ProxyDriverManager.
 */
public class ProxyRouterFactory implements IComponentFactory {
    private Properties properties;
    private ProxyDriverManager proxyManager;

    /**
     * Fails fast when no property carries the prefix, so a successful initialize never leaves an
     * empty configuration for createInstance.
     */
    public void initialize(Properties props) throws FactoryException {
	properties = PropertyUtil.getPropertiesByPrefix(props, "Router.proxy.");
	if(properties.isEmpty()) {
	    throw new FactoryException("ProxyRouterFactory - no Router.proxy properties present");
	}
    }

    public Object createInstance() throws FactoryException {
	// Each call builds a new manager and replaces the registry entry and the field that reload
	// forwards to.
	proxyManager = new ProxyDriverManager(properties);
	Main.theComponentRegistry.put("ProxyDriverManager.COMPONENT", proxyManager);
	return proxyManager;
    }

    public void reload(Properties props) throws FactoryException {
	properties = PropertyUtil.getPropertiesByPrefix(props, "Router.proxy.");
	// Before createInstance there is no manager, so reload only refreshes the stored subset that a
	// later createInstance will use.
	if(proxyManager != null) {
	    proxyManager.reload(properties); 
	}
    }
}

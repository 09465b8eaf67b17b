/*
 * Sets out a component's lifecycle: init and reconfigure take properties and a shared context map,
 * activate may fail, and shutdown releases it.
 */
package net.jalnero.smgt.sae.componentFactory;

import java.util.Map;
import java.util.Properties;

public interface Component {
    public void init(Properties props, Map context) throws ConfigurationException;

    public void reconfigure(Properties props, Map context) throws ConfigurationException;

    public void activate(Map context) throws ActivationException;    

    public boolean isActive();

    public void shutdown(Map context);
    
    public String getName ();
}

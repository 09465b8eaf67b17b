/*
 * Plugs the session store into the component framework. init keeps the properties under the
 * "Router.sessionStore." prefix and registers this object in the shared components map under
 * "SessionStoreComponent". activate hands those properties to SessionStoreFactory.init and marks
 * the component active, so init has to run before activate. A second activation is refused, while
 * reconfigure and shutdown do nothing.
 */
package net.jalnero.smgt.sae.sessionStore;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;

public class SessionStoreComponent implements Component {

    Properties         configProperties;
    private boolean    active;

	// ----------------------------------------
	// Component methods
	// ----------------------------------------

    public void init(Properties props, Map components)
        throws ConfigurationException {

        configProperties =
            PropertyUtil.getPropertiesByPrefix(props,"Router.sessionStore.");

        components.put("SessionStoreComponent", this);
    }

    public void reconfigure(Properties props, Map components)
        throws ConfigurationException {
    }

    public void activate(Map components) throws ActivationException {
        // Prevents SessionStoreFactory.init from being called a second time through this
        // component.
        if (this.isActive ()) {
            throw new ActivationException(
                    "SessionStore component already active");
        }

        try {
            SessionStoreFactory.init(this.configProperties);
        } catch (IOException e) {
            // The active flag stays false on this path, so a later activate call is not rejected
            // as a duplicate.
            throw new ActivationException(
                    "Failed to initialize SessionStoreFactory", e);
        }

        // Set only after the factory initialized without an exception.
        this.active = true;
    }

    public boolean isActive() {
        return this.active;
    }

    public void shutdown(Map components) {
    }

	public String getName() {
		return "SessionStore Component";
	}

	private final void initFields() {
	    this.configProperties = new Properties ();
	    this.active = false;
	}
	public SessionStoreComponent() {
		initFields ();
	}
}

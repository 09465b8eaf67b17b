/*
 * Creates service sessions by service type. During init it reads a registry file that maps type
 * keys to class names, instantiates each class as a ServiceSession factory and then registers
 * itself in the component registry. newSession and isAvailable look up the service by name in the
 * loaded ServiceManager, read its SSP_TYPE attribute for the subscriber's scopes and pass the call
 * to the matching factory. init must run before either method, because the factory map is created
 * there.
 */
package net.jalnero.smgt.sae.service;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.RegistryReader;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.session.ServiceSession;
import net.jalnero.smgt.sae.session.UserSession;
import net.jalnero.smgt.sae.util.CIHashMap;

public class ServiceActivator implements Component
{
    static LogWriter debugLog	= LogWriter.getLogWriter("ServiceActivator", (byte) 10);
    static LogWriter errorLog	= LogWriter.getLogWriter("ServiceActivator", (byte) 50);
    static LogWriter infoLog    = LogWriter.getLogWriter("ServiceActivator", (byte) 20);
    
    public final static String COMPONENT_KEY = "ServiceActivator.component";
    private final static String REGISTRY_FILE = "net/jalnero/smgt/sae/service/ServiceActivator.registry";

    /**
     * Type key to ServiceSession factory; created in init, so it stays null until init runs.
     */
    private Map sessionFactories;

    /**
     * Returns null when the service, subscriber, type or factory is missing; otherwise the factory
     * builds a new session object for the subscription name.
     */
    public ServiceSession newSession(String subscriptionName, UserSession subscriber) {
        ServiceSession p = findSessionFactory(subscriptionName, subscriber);
        if (p == null) return null;
        return p.newObject(subscriptionName);
    }

    /**
     * Returns true if the service is available to the user.
     */
    public boolean isAvailable(String subscriptionName, UserSession subscriber) {
        ServiceSession p = findSessionFactory(subscriptionName, subscriber);
        if (p == null) 
            return false;
        return p.isAvailable(subscriber);
    }

    /**
     * Shared by newSession and isAvailable; each failure is logged and reported as null rather
     * than thrown.
     */
    private final ServiceSession findSessionFactory(String subscriptionName, UserSession subscriber) {
        ServiceManager manager = ServiceManager.getLoadedServiceManager();
        Service service = manager.getService(subscriptionName);
        // A null subscriber is logged with the same message as an unknown service, because scopes
        // cannot be resolved without it.
        if (service == null || subscriber == null) {
            errorLog.println("Cannot find service for subscriptionName="+subscriptionName);
            return null;
        }
        // Scopes come from the subscriber, so the same service can map to different factories for
        // users in different scopes.
        String serviceType = (String)service.getFieldByScopes(Service.SSP_TYPE,subscriber.getScopes());
        ServiceSession p = null;
        // When no type is set the lookup is skipped, and the null result falls through to the
        // error log below.
        if (serviceType != null) p = (ServiceSession)sessionFactories.get(serviceType);
        if (p == null) {
            errorLog.println("Cannot find session factory for subscriptionName="+subscriptionName+", serviceType="+serviceType);
        }
        return p;
    }

    /**
     * Looks up the instance stored under COMPONENT_KEY; nothing is found unless init registered it
     * in this same map.
     */
    public static ServiceActivator getInstance() {
        return (ServiceActivator)Main.theComponentRegistry.get(COMPONENT_KEY);
    }

    /**
     * Each registry entry is a type key and a class name. A class that cannot be loaded,
     * instantiated or cast is logged and skipped, so the remaining types still work; only an
     * IOException while reading the registry aborts init, and then the component is never
     * registered.
     */
    public void init(java.util.Properties props, java.util.Map componentRegistry) 
    throws ConfigurationException {
        sessionFactories = new CIHashMap();
        try {
            Map reg = RegistryReader.readRegistry(REGISTRY_FILE);
            Iterator it = reg.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry val = (Map.Entry)it.next();
                String cname = (String)val.getValue();
                try {
                    // Class.newInstance needs an accessible no-argument constructor on each
                    // registered class.
                    ServiceSession factory = (ServiceSession)Class.forName(cname).newInstance();
                    sessionFactories.put(val.getKey(), factory);
                } catch (Exception e) {
                    errorLog.println("Unable to create SessionGenerator: "+e);
                }
            }
        } catch (IOException ex) {
            throw new ConfigurationException("Unable to load ServiceSession.registry: "+ex, ex);
        }
        componentRegistry.put(COMPONENT_KEY, this);
    }

    /**
     * The remaining lifecycle methods do nothing, and isActive always reports true.
     */
    public void reconfigure(java.util.Properties props, java.util.Map componentRegistry) {
    }

    public void activate(java.util.Map componentRegistry) {
    }

    public boolean isActive() {
        return true;
    }

    public void shutdown(java.util.Map componentRegistry) {
    }

    public String getName() {
        return "Service Activator";
    }
}

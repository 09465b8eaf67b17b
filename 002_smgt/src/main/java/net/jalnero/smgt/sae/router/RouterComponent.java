package net.jalnero.smgt.sae.router;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.RegistryReader;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.componentFactory.ActivationException;
import net.jalnero.smgt.sae.componentFactory.Component;
import net.jalnero.smgt.sae.componentFactory.ConfigurationException;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

/**
 * RouterComponent as an encapsulation of all router-related classes that need to be
 * instantiated in the context of the Service Activation and Enablement application.
 * <p>
 * Routers are grouped into types where each type is represented by an implementation class.
 * Every router implementation is represented by a pair of classes:
 * <ul>
 * <li><b>RouterDriverManager</b> - singleton class that holds references to all
 * configured routers of a specific type, handling global, or router-type-wide, events, such as
 * authentication plugin, tracking plugin.
 * <li><b>RouterDriver</b> - represents a specific router of a specific type
 * <li><b>RouterComponent</b> is the one instantiating router type objects in its lifecycle method.
 * </ul>
 * Router-handling as a system component is then described in the <b>router.registry</b> resource
 * which enumerates as follows:
 * <ul>
 * <li>a set of lines of the form <i>router_type:router_driver_manager_classname</i></li>
 * <li>comment lines starting with '#'</li>
 * </ul>
 */
public class RouterComponent implements Component {
    private static LogWriter infoLog = LogWriter.getLogWriter("RouterComponent", (byte) 20);
    private static LogWriter errorLog = LogWriter.getLogWriter("RouterComponent", (byte) 50);

    private RouterRegistry routerRegistry;
    /**
     * Maps each factory instance to its router type; keys are the factory objects, not type names.
     */
    private HashMap factories;
    private Properties registry;
    private boolean active;

    public RouterComponent() {
        markInactive();
    }

    /**
     * Before activation, factories are only stored and activate registers their managers later.
     * Once active, a newly loaded factory registers its manager at once.
     */
    private final void loadFactories(Properties config, boolean initial) throws ConfigurationException {
        // for every router type in the list of routers supported
        for (Iterator i = registry.entrySet().iterator(); i.hasNext();) {
            Map.Entry rt = (Map.Entry) i.next();
            String type = rt.getKey().toString();
            String factoryClass = rt.getValue().toString();

            // A type whose manager is already registered keeps it. On reload only types without a
            // manager are retried, including those rejected earlier or unregistered by
            // reconfigure.
            if (routerRegistry.hasManager(type)) {
                continue;
            }

            try {
                IComponentFactory factory = (IComponentFactory) Class.forName(factoryClass).newInstance();
                factory.initialize(config);
                // If manager creation throws FactoryException the factory is not stored, and the
                // type is retried on the next reconfigure.
                if (active) {
                    registerManager(factory, type);
                }
                factories.put(factory, type);
            }
            catch (FactoryException fe) {
                // try to insure that there is no configuration belonging to some router/vr/pdp/
                // app manager group for the given factory. If yes, post an error, otherwise
                // ignore it.
                String propertyFilter = new StringBuffer("Router.").append(type).toString();
                // The presence of any key starting with "Router.<type>" decides whether the
                // failure is a bad configuration or simply an unconfigured type.
                boolean foundOneMatching = false;
                for (Iterator iKey = config.keySet().iterator(); iKey.hasNext();) {
                    if (iKey.next().toString().startsWith(propertyFilter)) {
                        foundOneMatching = true;
                        break;
                    }
                }
                // The "no configuration" note is logged only on the initial load, so each
                // reconfigure does not repeat it for unused types.
                if (foundOneMatching) {
                    errorLog.println(new StringBuffer(
                            "Configuration for router of type ").append(type).append(" is not correct; ignoring addition. Cause: ").append(fe.getMessage()).toString());
                }
                else if (initial) {
                    // this may be spam for rarely used router types
                    infoLog.println(new StringBuffer(
                            "No configuration present for router of type ").append(type).append("; no driver manager will be instantiated for it").toString());
                }
            }
            catch (IllegalAccessException iae) {
                // Reflection failures abort the whole load, and router types not yet visited are
                // left unloaded.
                throw new ConfigurationException(new StringBuffer(
                        "Unable to instantiate factory for router type ").append(type).append(" of class ").append(factoryClass).append(" due to ").append(iae).toString(), iae);
            }
            catch (InstantiationException ie) {
                throw new ConfigurationException(new StringBuffer(
                        "Unable to instantiate factory for router type ").append(type).append(" of class ").append(factoryClass).append(" due to ").append(ie).toString(), ie);
            }
            catch (ClassNotFoundException cnfe) {
                throw new ConfigurationException(new StringBuffer(
                        "Unable to instantiate factory for router type ").append(type).append(" of class ").append(factoryClass).append(" due to ").append(cnfe).toString(), cnfe);
            }
        }
    }

    public void init(Properties config, Map sharedObjectRegistry) throws ConfigurationException {
        // loading the router/driver manager factory registry
        try {
            // Registry keys are router types and values are factory class names, read from the
            // classpath resource.
            registry = RegistryReader.readRegistry("net/jalnero/smgt/sae/router/router.registry");
        }
        catch (IOException ioe) {
            throw new ConfigurationException(new StringBuffer(
                    "Unable to read router type registry due to ").append(ioe).toString(), ioe);
        }

        // instantiating the router type factories
        this.routerRegistry = new RouterRegistry();
        factories = new HashMap(7);
        // loading the factories listed in the registry
        loadFactories(config, true);

        // Published under this key; shutdown removes the same key.
        sharedObjectRegistry.put("RouterRegistry.component", routerRegistry);
    }

    public void reconfigure(Properties config, Map sharedObjectRegistry) throws ConfigurationException {
        // Tracking plugins are reloaded before any factory sees the new configuration.
        routerRegistry.loadTrackingPlugins(config);

        // offer each of the factories the ability to re-configure; if there is some stuff missing
        // from the configuration, the factory is expected to throw an appropriate exception.
        // In the case the factory has been held back in the beginning and there is valid
        // configuration for the given router type, we're adding the factory to the store
        for (Iterator i = factories.entrySet().iterator(); i.hasNext();) {
            Map.Entry factoryEntry = (Map.Entry) i.next();
            IComponentFactory factory = (IComponentFactory) factoryEntry.getKey();
            try {
                // Each factory is given the new configuration first. Only failures are handled
                // below, by logging or by unregistering the manager.
                factory.reload(config);
            }
            catch (FactoryException fe) {
                String type = (String) factoryEntry.getValue();
                // try to insure that there is no configuration belonging to some router/vr/pdp/
                // app manager group for the given factory. If yes, post an error, otherwise shut
                // its driver manager down.
                String propertyFilter = new StringBuffer("Router.").append(type).toString();
                boolean foundOneMatching = false;
                for (Iterator iKey = config.keySet().iterator(); iKey.hasNext();) {
                    if (iKey.next().toString().startsWith(propertyFilter)) {
                        foundOneMatching = true;
                        break;
                    }
                }
                if (foundOneMatching) {
                    errorLog.println(new StringBuffer("Configuration for router of type ").append(type).append(" is not correct; ignoring change. Cause: ").append(fe.getMessage()).toString());
                }
                else {
                    // no configuration left for the given router type; unregister its manager
                    infoLog.println(new StringBuffer("Configuration for router of type ").append(type).append(" removed; driver manager will be shut down").toString());
                    // The factory is dropped from the factories map. The loadFactories call below then
                    // finds no manager for this type and tries a fresh factory instance.
                    routerRegistry.unregisterManager(type);
                    i.remove();
                }
            }
        }

        // Runs after the reloads so types without a manager, new or just unregistered, get another
        // attempt.
        loadFactories(config, false);
    }

    public void activate(Map sharedObjectRegistry) throws ActivationException {
        if (isActive()) {
            throw new ActivationException("Router component already active");
        }
        else {
            // Loads plugins from the global system properties, not from a passed configuration.
            routerRegistry.loadTrackingPlugins(Main.theSystemProperties);

            // locate the configuration properties and load the lifecycle managers
            boolean someActivated = false;
            StringBuffer failureMsg = new StringBuffer("Failed to activate all configured driver managers: ");
            // One type's failure, even an unchecked Throwable, does not stop the rest. Failures
            // are only gathered into the message.
            for (Iterator i = factories.entrySet().iterator(); i.hasNext();) {
                Map.Entry factoryEntry = (Map.Entry) i.next();
                IComponentFactory factory = (IComponentFactory) factoryEntry.getKey();
                String type = (String) factoryEntry.getValue();
                try {
                    registerManager(factory, type);
                    someActivated = true;
                }
                catch (FactoryException fe) {
                    errorLog.println(new StringBuffer("Failed to activate driver manager for router of type ").append(type).append(": ").append(fe.getMessage()).toString());
                    failureMsg.append("[router type: ").append(type).append(", reason: ").
                            append(fe.getMessage()).append("] ");
                }
                catch (Throwable e) {
                    errorLog.println(new StringBuffer("Failed to activate driver manager for router of type ").append(type).append(": ").append(e).toString());
                    failureMsg.append("[router type: ").append(type).append(", reason: ").
                            append(e.getMessage()).append("] ");
                }
            }

            // Activation fails only when no manager at all was registered, including when no
            // factory was loaded.
            if (!someActivated) {
                throw new ActivationException(failureMsg.toString());
            }

            // Set only after at least one manager registered. From then on loadFactories registers
            // new managers immediately.
            active = true;
        }
    }

    private final void registerManager(IComponentFactory factory, String type) throws FactoryException {
        RouterDriverManager manager = (RouterDriverManager) factory.createInstance();
        routerRegistry.registerManager(type, manager);
    }

    public boolean isActive() {
        return active;
    }

    public void shutdown(Map sharedObjectRegistry) {
        routerRegistry.shutdown();
        sharedObjectRegistry.remove("RouterRegistry.component");
        markInactive();
    }

    public String getName() {
        return "Router Component";
    }

    private final void markInactive() {
        active = false;
    }
}

package net.jalnero.smgt.lib.comp;

import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.lib.config.ConfigListener;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.util.WeakValuesMap;

/**
 * A factory class for creating and accessing miscellaneous components.
 * Components are created using the factory method
 * <code>getComponent(String, ConfigMgr, String)</code>. The third parameter to
 * this method, the configuration namespace, should contain a property whose
 * name is "<code>javaClass</code>" and whose value is a string describing the
 * component's fully-qualified class name. Once a component has been created
 * or published under a name, subsequent calls with the same name return
 * that component.
 *
 */
public class CompFactory
{
    /**
     * The value must be a fully-qualified class name that Class.forName can load, with a public
     * no-argument constructor.
     */
    public static final String PROP_NAME_JAVA_CLASS = "javaClass";

    /**
     * Every method that touches this shared map is synchronized static, so all access happens
     * under the class lock.
     */
    private static Map components   = new WeakValuesMap();

    /**
     * Get a component managed by this factory.
     *
     * @param componentName the name of the component
     *
     * @return the component or <code>null</code> if no such component is managed
     * by this factory
     */
    public synchronized static Object getComponent (String componentName)
    {
        return components.get(componentName);
    }       
    
    /**
     * Get a component managed by this factory, creating a new one if needed.
     *
     * @param componentName the name of the component
     * @param cfgMgr        the configuration manager
     * @param configNS      a configuration name space
     *
     * @return the component
     */
    public synchronized static Object getComponent (String componentName,
                                                    ConfigMgr cfgMgr,
                                                    String configNS)
        throws ConfigUnavailableException
    {
        // Lookup, creation and publishing all run under one class lock, so concurrent callers
        // asking for the same name get the same instance. If a name was published with a null
        // component, this lookup returns null, and publishComponent then throws
        // IllegalArgumentException.
        Object comp = getComponent(componentName);
        if (comp == null)
        {
            // If creation throws, nothing is published, so a later call with the same name tries
            // again.
            comp = createComp(componentName, cfgMgr, configNS);
            publishComponent(componentName, comp);
        }
        return comp;
    }

    /**
     * Add a component to this factory.
     *
     * @param componentName the name of the component
     * @param component     the component
     *
     * @throws IllegalArgumentException
     * if the component's name has already been published
     */
    public synchronized static void publishComponent (String componentName,
                                                      Object component)
        throws IllegalArgumentException
    {
        // A name already present is rejected rather than replaced; unpublish it first to swap
        // components.
        if (components.containsKey(componentName) == true)
        {
            throw new IllegalArgumentException(
                "Failed to publish component \""
                + componentName
                + "\"; a component with this name has already exists.");
        }
        components.put(componentName, component);
    }

    /**
     * Removes a component from this factory.
     * 
     * @param componentName the name of the component
     * 
     * @return the component
     */
    public synchronized static Object unpublishComponent(String componentName)
    {
        // Returns null if nothing is published under this name.
        return components.remove(componentName);
    }

    /**
     * Create a component.
     *
     * @param componentName the name of the component
     * @param cfgMgr        the configuration manager
     * @param configNS      a configuration name space
     *
     * @return the component
     *
     * @throws ConfigUnavailableException if the configuration manager has
     * problems reading the configuration
     */
    private final static Object createComp (String componentName, 
                                            ConfigMgr cfgMgr, 
                                            String configNS)
        throws ConfigUnavailableException
    {
        Properties cfg = cfgMgr.getConfig(configNS);
        String javaClass = cfg.getProperty(PROP_NAME_JAVA_CLASS);
        if (javaClass == null)
        {
            throw new ConfigUnavailableException(
                    "Failed to create component \"" + componentName 
                        + "\"; the configuration namespace \"" 
                        + configNS 
                        + "\" does not contain a property with the name \"" 
                        + PROP_NAME_JAVA_CLASS 
                        + "\"."){};
        }

        // Load the component class from the class name.
        Class cls;
        try
        {
            // Loads through the class loader that defined CompFactory and runs the class's static
            // initialisers.
            cls = Class.forName(javaClass);
        }
        catch (ClassNotFoundException cnfx)
        {
            // ComponentCreationException extends ConfigUnavailableException, so this stays within
            // the declared throws clause.
            throw new ComponentCreationException(
                "Failed to load class \"" + javaClass 
                    + "\" specified by property \"" 
                    + PROP_NAME_JAVA_CLASS 
                    + "\" in configuration namespace \"" 
                    + configNS 
                    + "\": " + cnfx);
        }
        Object comp;
        try
        {
            // Any exception, including one thrown by the constructor, is wrapped; Errors propagate
            // unchanged.
            comp = cls.newInstance();
        }
        catch (Exception anyx)
        {
            throw new ComponentCreationException(
                "Failed to instantiate class \"" + javaClass 
                    + "\" specified by property \"" 
                    + PROP_NAME_JAVA_CLASS 
                    + "\" in configuration namespace \"" 
                    + configNS 
                    + "\": " + anyx);
        }
        // Components that listen for configuration changes are registered
        // for their configuration namespace.
        if ((comp instanceof ConfigListener) == true)
        {
            // The listener is registered before the component is published and while the class
            // lock is still held.
            cfgMgr.registerConfigListener(configNS, (ConfigListener)comp, true); 
        }
        return comp;
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private CompFactory()
    {
    }
}

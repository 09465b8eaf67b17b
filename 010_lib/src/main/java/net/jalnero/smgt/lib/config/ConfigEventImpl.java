/*
 * Holds the changes of one namespace: its new and previous properties plus the sets of added,
 * deleted and modified keys. Each constructor calls init first and then copies the caller's data
 * into those fresh containers. Later changes to the caller's Properties or Sets therefore do not
 * reach the event. The two-argument form describes a namespace with no previous configuration.
 */
package net.jalnero.smgt.lib.config;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

class ConfigEventImpl
    implements ConfigEvent
{
    private String      namespace;
    private Properties  configProps;
    private Properties  previousConfigProps;
    private Set         addedProps;
    private Set         deletedProps;
    private Set         modifiedProps;

    public String getConfigNamespace()
    {
        return namespace;
    }
    /**
     * Getters hand out the event's own containers, so any change a caller makes to them shows in
     * this event.
     */
    public Properties getConfig()
    {
        return configProps;
    }

    // Update time props before changes.
    // In case ConfigListener is interested in changes
    public Properties getPreviousConfig()
    {
        return previousConfigProps;
    }

    public Set getAddedProps()
    {
        return addedProps;
    }
    public Set getModifiedProps()
    {
        return modifiedProps;
    }
    public Set getDeletedProps()
    {
        return deletedProps;
    }

    /**
     * Goes through the six-argument constructor, so the copy gets its own containers filled from
     * this event's data.
     */
    protected Object clone()
    {
        return new ConfigEventImpl(
                       namespace, configProps, previousConfigProps,
                       addedProps, deletedProps, modifiedProps);
    }

    public String toString()
    {
        return "ConfigEventImpl{"
               + "configNamespace=" + getConfigNamespace()
               + ", addedProps=" + addedProps
               + ", modifiedProps=" + modifiedProps
               + ", deletedProps=" + deletedProps
               + ", props=" + getConfig()
               + ", previousProps=" + getPreviousConfig()
               + '}';
    }

    /**
     * Must run before any copying, since both constructors rely on the containers being non-null.
     */
    private final void init()
    {
        configProps         = new Properties();
        previousConfigProps = new Properties();
        addedProps          = new HashSet();
        deletedProps        = new HashSet();
        modifiedProps       = new HashSet();
    }

    /**
     * For props {x=1,y=2}, added is {x,y}, while the previous config, deleted and modified stay
     * empty.
     */
    ConfigEventImpl(String name, Properties props)
    {
        init();
        namespace = name;
        // putAll and keySet see only the entries stored directly in props, not the defaults it may
        // fall back on.
        configProps.putAll(props);
        // Everything is "added" in no previous config.
        addedProps.addAll(props.keySet());
    }

    ConfigEventImpl(String ns, Properties props, Properties oldProps,
                    Set added, Set deleted, Set modified)
    {
        init();

        namespace        = ns;
        configProps.putAll(props);
        previousConfigProps.putAll(oldProps);

        addedProps.addAll(added);
        deletedProps.addAll(deleted);
        modifiedProps.addAll(modified);
    }
}

package net.jalnero.smgt.lib.config;

import java.util.Properties;
import java.util.Set;

/**
 * One event per changed namespace. The sets hold property names, not values.
 */
public interface ConfigEvent 
{
    public String getConfigNamespace();
    // Update-time properties.
    public Properties getConfig();

    // Update time props before changes.
    // In case ConfigListener is interested in changes
    public Properties getPreviousConfig();

    public Set getAddedProps();
    public Set getModifiedProps();
    public Set getDeletedProps();


}

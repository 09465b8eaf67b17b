package net.jalnero.smgt.lib.config;

import java.util.Properties;
import java.util.Set;

/**
 * The central point of configuration management.
 * Supports a static and a dynamic subtree.
 *
 * @see ConfigMgrFactory
 */

public interface ConfigMgr
{

    public Properties getBootstrapProps();

    public void destroy();

    // Listen on namespace changes.
    public void registerConfigListener(String ns, ConfigListener l,
                                       boolean nodeSpecific);
    /**
     * Pass the same namespace the listener was registered with.
     */
    public void unregisterConfigListener(String ns, ConfigListener l);

    // Configuration for the given namespace.
    public Properties getConfig(String ns)
        throws ConfigUnavailableException;

    // Configuration for the given namespace without inherited properties.
    public Properties getUninheritedConfig(String ns)
        throws ConfigUnavailableException;

    public void registerGroupListener(String ns, GroupListener l,
                                      boolean nodeSpecific);
    /**
     * Pass the same namespace the listener was registered with.
     */
    public void unregisterGroupListener(String ns, GroupListener l);

    public Set getGroupMembership(String ns)
        throws ConfigUnavailableException;

    // When includeInherited is set, inherited group memberships are included.
    public Set getGroupMembership(String ns, boolean includeInherited)
        throws ConfigUnavailableException;

    public void setDynamicProps(String ns, Properties props)
        throws ConfigUnavailableException;

    public void reload()
        throws ConfigUnavailableException;
}

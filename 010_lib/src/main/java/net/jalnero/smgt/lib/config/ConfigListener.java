package net.jalnero.smgt.lib.config;

/**
 * Components created by CompFactory that implement this are registered for their configuration
 * namespace automatically.
 */
public interface ConfigListener
{
    // Called when the configuration of a namespace the listener is
    // registered for has changed.
    void configChanged(ConfigEvent cfgEvt);
}

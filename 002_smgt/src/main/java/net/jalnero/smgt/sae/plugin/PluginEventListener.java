/*
 * Lifecycle for plugins: init with a name and configuration, then shutdown.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Properties;

public interface PluginEventListener {

    PluginEventListener init (String name, Properties config);

    void shutdown ();
}

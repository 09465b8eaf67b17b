/*
 * Keeps the names of registered plugins in a Vector and leaves event delivery to subclasses
 * through deliver. snapshotPlugins iterates over a clone, so register or unregister calls made
 * during delivery do not change the list being walked.
 */
package net.jalnero.smgt.sae.plugin;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;

public abstract class PluginEventPublisher {
    
    protected static LogWriter errorLog = LogWriter.getLogWriter("EventPublisher", (byte) 50);
    protected static LogWriter debugLog = LogWriter.getLogWriter("EventPublisher", (byte) 10);

    public void register (String name) {
        pluginManager.getPlugin(name);
        // Registering a name twice adds it twice; unregister removes only the first occurrence.
        registeredPlugins.add(name);
    }

    public void unregister (String name) {
        registeredPlugins.remove(name);
    }

    protected abstract boolean deliver (PluginEventListener l);

    public Iterator snapshotPlugins () {
        return ((List)(registeredPlugins.clone())).iterator();
    }

    protected PluginEventPublisher (PluginManager pm) {
        registeredPlugins = new Vector();
        pluginManager = pm;
    }

    private Vector registeredPlugins;
    protected PluginManager pluginManager;
}

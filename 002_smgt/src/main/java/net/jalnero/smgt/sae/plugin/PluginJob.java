/*
 * Unit of plugin work: execute runs it, getEvent returns its event.
 */
package net.jalnero.smgt.sae.plugin;

public interface PluginJob {

    void execute ();

    PluginEvent getEvent();
}

package net.jalnero.smgt.sae.plugin;

/**
 * An interim event carrying both session time and interface line figures.
 */
public interface InterimInterfaceTrackingPluginEvent extends InterimTrackingPluginEvent, InterfaceTrackingPluginEvent {
}

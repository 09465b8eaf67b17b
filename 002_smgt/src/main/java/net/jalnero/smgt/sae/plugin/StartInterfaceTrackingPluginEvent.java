/*
 * A start-tracking event that is also an interface-tracking event.
 */
package net.jalnero.smgt.sae.plugin;

public abstract interface StartInterfaceTrackingPluginEvent extends StartTrackingPluginEvent, InterfaceTrackingPluginEvent
{
}

/*
 * Start-tracking event subtype that adds no members of its own.
 */
package net.jalnero.smgt.sae.plugin;

public abstract interface StartUserTrackingPluginEvent extends StartTrackingPluginEvent
{
}

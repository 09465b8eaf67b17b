package net.jalnero.smgt.sae.plugin;

/**
 * Tracking plugin event sent when tracking starts.
 */	

public interface StartTrackingPluginEvent extends TrackingPluginEvent
{
}

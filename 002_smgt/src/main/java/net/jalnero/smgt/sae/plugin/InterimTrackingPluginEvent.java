package net.jalnero.smgt.sae.plugin;

/**
 * A tracking event reported mid-session, adding an integer session time.
 */
public interface InterimTrackingPluginEvent extends TrackingPluginEvent {
    int getSessionTime();
}

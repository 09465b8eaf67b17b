/*
 * Queues one start-tracking event for its listener. The constructor increments the event's use
 * count, and execute decrements it in a finally after trackingStart, so the count is released even
 * when the listener throws.
 */
package net.jalnero.smgt.sae.plugin;

/**
 * Utility class for queuing Start tracking plugin events.
 */
public class StartTrackingPluginJob implements PluginJob
{
    private TrackingPluginEventListener listener;

    private StartTrackingPluginEvent event;

    public void execute()
    {
        try
        {
            listener.trackingStart( event );
        }
        finally
        {
            event.decrementUse();
        }
    }

    public PluginEvent getEvent()
    {
        return event;
    }

    public StartTrackingPluginJob( TrackingPluginEventListener listener, StartTrackingPluginEvent event )
    {
        this.listener = listener;
        this.event = event;
        event.incrementUse();
    }
}

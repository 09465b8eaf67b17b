package net.jalnero.smgt.sae.plugin;

/**
 * A job that delivers one interim event to a listener's trackingInterim. The constructor
 * increments the event's use count, and execute decrements it in a finally block. Each job
 * therefore holds one use of the event until it runs, even if the listener throws.
 */
public class InterimTrackingPluginJob implements PluginJob {
    private TrackingPluginEventListener listener;
    private  InterimTrackingPluginEvent event;
    public void execute() {
        try {
            listener.trackingInterim( event);
        } finally {
            event.decrementUse();
        }
    }

    public PluginEvent getEvent() {
        return event;
    }

    public InterimTrackingPluginJob( TrackingPluginEventListener listener,
                 InterimTrackingPluginEvent event) {
        this.listener = listener;
        this.event = event;
        this.event.incrementUse();
    }
}

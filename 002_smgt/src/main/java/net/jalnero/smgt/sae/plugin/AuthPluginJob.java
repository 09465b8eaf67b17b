package net.jalnero.smgt.sae.plugin;

/**
 * Implements the PluginJob interface for authorization events. This
 * class is instantiated by AuthPluginEventPublisher.
 *
 * @see net.jalnero.smgt.sae.plugin.PluginEvent
 *
 */
public class AuthPluginJob implements PluginJob {

	// plug-in to call
	private AuthPluginEventListener listener;

	// event to deliver
	private AuthPluginEvent event;

	/**
	 * Delivers the authorize event to the plug-in and releases
	 * the event afterwards.
	 */
	public void execute() {

		try {
			listener.authorize(event);
		} finally {
			// The use is released even when authorize throws, so join on the event can return.
			event.decrementUse();
		}
	}
	
	
	/**
	 * Returns the underlying AuthPluginEvent.
	 *
	 * @return The AuthPluginEvent associated with this job.
	 */
	public PluginEvent getEvent() {
		return event;
	}

	/**
	 * Constructs a new AuthPluginJob.
	 *
	 * @param listener the plug-in that will see the event
	 * @param event the event that the plugin will see
	 */
	public AuthPluginJob(AuthPluginEventListener listener,
						  AuthPluginEvent event)
	{
		this.listener = listener;
		this.event = event;
		// Every constructed job must be executed, or the event's use count never returns to zero.
		event.incrementUse();
	}
}

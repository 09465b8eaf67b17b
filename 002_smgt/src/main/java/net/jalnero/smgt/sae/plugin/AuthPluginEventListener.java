package net.jalnero.smgt.sae.plugin;

/**
 * Handles the dispatch of requests for authorization to a Plugin.
 * When an implementation of this interface is registered as a handler
 * for authorize events, the authorize method defined by this interface
 * will be called when an authorization event is published.
 *
 * @see net.jalnero.smgt.sae.plugin.PluginEventListener
 *
 */
public interface AuthPluginEventListener extends PluginEventListener {

	/**
	 * Called to authorize a user.
	 *
	 * @param event the event to be handled
	 * @see net.jalnero.smgt.sae.plugin.AuthPluginEvent#denyAuthorization
	 */
	void authorize(AuthPluginEvent event);

}

package net.jalnero.smgt.sae.plugin;

/**
 * Implements authorization-related specifics of the PluginEvent
 * interface.
 *
 * @see net.jalnero.smgt.sae.plugin.PluginEvent
 *
 */
public interface AuthPluginEvent extends PluginEvent {

	/**
	 * The publisher calls this when an auth plug-in cannot be obtained.
	 */
	public void denyAuthorization(String replyMessage);
	public String getUid();
	public String getDomain();
	public String getPassword();
	public String getRetailerDn();
	public String getLoginId();
	public void setReplyMessage(String replyMessage);
}

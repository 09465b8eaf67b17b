package net.jalnero.smgt.sae.dynRadius;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.plugin.DynRadiusPlugin;
import net.jalnero.smgt.sae.radius.RadiusException;
import net.jalnero.smgt.sae.radius.RadiusPacket;

/**
 * Wraps one single-peer dynRadius plugin instance for one source, destination and secret.
 */
public class DynRadiusConnection {

	// the plugin name used for the connection
	private static final String PLUGIN_NAME = "dynRadius";
	private final String password;
	private final DynRadiusPlugin plugin;

	private static final Properties DEFAULT_PROPERTIES = new Properties();
	static 
	{
		// do not use load balance
		DEFAULT_PROPERTIES.setProperty(
				"Plugin.dynRadius.loadBalancingMode", 
				"failover");
		
		// do not auto fallback to the primary peer
		DEFAULT_PROPERTIES.setProperty(
				"Plugin.dynRadius.failbackTimer", 
				"-1");
	
		// The local fields
		
		DEFAULT_PROPERTIES.setProperty(
				"Plugin.dynRadius.local.timeout", 
				"15000"); //15 seconds
		DEFAULT_PROPERTIES.setProperty(
				"Plugin.dynRadius.local.retryInterval", 
				"3000"); //3 seconds
		// maxWaitingQueueLength
        DEFAULT_PROPERTIES.setProperty(
        		"Plugin.dynRadius.local.maxWaitingQueueLength",
        		"0");
		// The only peer configured per connection is number 1, so it must stay the default.
		DEFAULT_PROPERTIES.setProperty(
				"Plugin.dynRadius.defaultPeer", 
				"1");
		// get the port offset and pass it to the radius plugin
		String portOffset = Main.theSystemProperties.getProperty(
			    "SAE.portOffset", "0");
		// The port offset is read once, when this class loads, so later changes to SAE.portOffset
		// do not reach new connections.
		DEFAULT_PROPERTIES.setProperty(
				"SAE.portOffset", 
				portOffset);
	}
	
	public RadiusPacket send(
			byte code,  int pktId, Map attributes, String authenticator,
			int retryCount, DynRadiusEvent event) throws RadiusException 
	{
		return plugin.send(code, pktId, attributes, authenticator, retryCount, 
				event, this.password);
	}
	
	/**
	 * Shuts the plugin down when the connection is garbage-collected; nothing else here releases
	 * it, including eviction from the client cache.
	 */
	protected void finalize() throws Throwable 
	{
		if(plugin != null) {
			plugin.shutdown();
		}
	}

	/**
	 * Both addresses must be resolved, since getAddress() returns null for an unresolved
	 * InetSocketAddress.
	 */
	public DynRadiusConnection(InetSocketAddress local, 
			InetSocketAddress remote, String passwd) 
	{
		// set the password field
		this.password = passwd;
		
		// Cloned so that per-peer values never reach the shared defaults.
		Properties properties = (Properties) DEFAULT_PROPERTIES.clone();
		
		// set the local address and pass it to the radius plugin
		properties.setProperty("Plugin.dynRadius.local.address", 
				local.getAddress().getHostAddress());
		properties.setProperty("Plugin.dynRadius.local.port", 
				local.getPort() + "");

		// set the peer pass word and pass it to the radius plugin
		properties.setProperty("Plugin.dynRadius.peer.1.remote.password", passwd);
		
		properties.setProperty("Plugin.dynRadius.peer.1.remote.address", 
					remote.getAddress().getHostAddress());
		properties.setProperty("Plugin.dynRadius.peer.1.remote.port", remote.getPort() + "");
		
		this.plugin = 
			(DynRadiusPlugin) new DynRadiusPlugin().init(PLUGIN_NAME, properties);
		
		// A null from init means the plugin could not be set up.
		if(plugin == null) {
			throw new IllegalArgumentException("Failed to init the dynamic " +
					"radius connection");
		}
	}
}

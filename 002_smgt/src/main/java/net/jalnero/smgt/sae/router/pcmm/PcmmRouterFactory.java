package net.jalnero.smgt.sae.router.pcmm;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.GenericFactory;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;
import net.jalnero.smgt.sae.pcmm.enc.VersionInfo;

/**
 * PCMM router factory.  This reads the configuration properties, keeps them for
 * the other PCMM components and creates the PcmmDriverManager.
 * @see PcmmDriverManager
 * 
 */
public class PcmmRouterFactory  extends GenericFactory implements IComponentFactory{

	private static LogWriter logger = LogWriter.getLogWriter("PcmmRouterFactory",(byte) 20);
	/**
	 * Static, so a single PcmmDriverManager is shared by every factory instance.
	 */
	private static PcmmDriverManager driverManager;
	private static Properties properties;
	
	static final int marker = 0x0f4e;
	static final short marker2 = (short)0x800a;
	
	/**
	 * The PCMM keepalive in seconds.
	 */
	short keepAliveSeconds;
	
	/**
	 * The time in seconds to wait for a connection to a CMTS.
	 */
	short openConnectionTimeout;
	
	/**
	 * The PCMM message timeout in milliseconds.
	 */
	int messageTimeout;
	
	/**
	 * The size of the buffer to read into from the CMTS connection.
	 */
	int messageReadBufferSize;
	
	/**
	 * The size of the buffer to write to the CMTS connection.
	 */
	int messageWriteBufferSize;
	
	/**
	 * The limit for a message on the PCMM.
	 */
	int messageMaxLength;
	
	/**
	 * The PCMM protocol version.
	 */
	VersionInfo protocolVersion;
	
	/**
	 * Boolean flag that will enable J-PS sync.
	 */
	boolean enableJpsSync;
	
	/**
	 * Properties to the PCMM session store.
	 */
	Properties sessionStoreProperties;
	
	/**
	 * Value of Router.pcmm.community.name.
	 */
	String communityName;
	
	/**
	 * Value of Router.pcmm.amid.
	 */
	int amid;
	
	/**
	 * Value of Router.pcmm.emid.
	 */
	int emid;
	
	/**
	 * Default RKS plugin name.
	 */
	String rksPlugin;
	
	/**
	 * Plugin names, keyed by lower-case interface name.
	 */
	Properties pluginProperties;
	
	/**
	 * Sets of interface names, keyed by plugin name
	 */
	HashMap pluginSets;
	
	/**
	 * Boolean flag to disable state sync; enabled (false) by default.
	 */
	boolean disableStateSync;
	
	/**
	 * Whether I03 policies are enabled.
	 * Defaults to true
	 */
	boolean enableI03Policy;
	
	/**
	 * This is how long BackgroundSessionRecovery should wait
	 * before retrying a failed session recovery attempt
	 * Defaults to 5 minutes
	 */
	int retryInterval;
	
	/**
	 * Here we will read the properties and set them to the member fields, that will be passed to the driver manager.
	 */
	public void initialize(Properties props)throws FactoryException {
		// Applies the same parsing as reload but does not log the values.
		applyProperties(props,false);
	}
	
	/**
	 * Creates the driver manager.  <b>This must be called only once</b>. It returns the instance.
	 */
	public Object createInstance() throws FactoryException {
		// A second call fails even from another factory instance, because the manager is held
		// statically.
		if(PcmmRouterFactory.driverManager != null)
			throw new FactoryException("PcmmDriverManager already created");
		try{
			PcmmRouterFactory.driverManager = new PcmmDriverManager(this);
		}
		catch(IOException ioe){
			// Only the text of the IOException is kept; the original exception is not chained.
			throw new FactoryException(new StringBuffer("Failed to instantiate PcmmDriverManager: ").append(ioe).toString());
		}
		return PcmmRouterFactory.driverManager;
	}
	
	/** 
	 * Convenience method to reload application properties effecting this component.
	 */
	public void reload(Properties props) throws FactoryException{
		// The fields are updated before the drivers are asked to reload. Drivers reload only once
		// createInstance has succeeded.
		applyProperties(props,true);
		if(PcmmRouterFactory.driverManager != null) PcmmRouterFactory.driverManager.reloadDrivers();
	}
		
	/**
	 * Properties are applied one at a time. A bad value throws and leaves the fields set before it
	 * updated and the later ones unchanged.
	 */
	private final void applyProperties(Properties props, boolean logChanges) throws FactoryException{
		PcmmRouterFactory.properties = props;
		/*
		 * PCMM keepalive
		 */
		String keepAlive = props.getProperty("Router.pcmm.keepalive","45");
		try{
			// Parsed as a short, so values outside -32768..32767 are rejected as invalid.
			keepAliveSeconds = Short.parseShort(keepAlive);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.keepalive: ")).append(keepAlive).toString());
		}
	
		/*
		 * PCMM open-connection-timeout
		 */
		String openConnectionTimeout = props.getProperty("Router.pcmm.open_connection_timeout","5");
		try{
			this.openConnectionTimeout = Short.parseShort(openConnectionTimeout);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.open_connection_timeout: ")).append(openConnectionTimeout).toString());
		}
		
		/*
		 * PCMM default message-timeout
		 */
		String messageTimeout = props.getProperty("Router.pcmm.message_timeout","60000");
		try{
			this.messageTimeout = Integer.parseInt(messageTimeout);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.message_timeout: ")).append(messageTimeout).toString());
		}

		String messageReadBufferSize = props.getProperty("Router.pcmm.message_read_buffer_size","32768");
		try{
			this.messageReadBufferSize = Integer.parseInt(messageReadBufferSize);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.message_read_buffer_size: ")).append(messageReadBufferSize).toString());
		}
		String messageWriteBufferSize = props.getProperty("Router.pcmm.message_write_buffer_size","32768");
		try{
			this.messageWriteBufferSize = Integer.parseInt(messageWriteBufferSize);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.message_write_buffer_size: ")).append(messageWriteBufferSize).toString());
		}
		
		String messageMaxLength = props.getProperty("Router.pcmm.message_max_length","204800");
		try{
			this.messageMaxLength = Integer.parseInt(messageMaxLength);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.message_max_length: ")).append(messageMaxLength).toString());
		}
		
		String protocolVersion = props.getProperty("Router.pcmm.protocol.version","1.0");
		try{
			// Rejects non-numeric text before the value is split at the dot. For example, "1.10"
			// gives major 1 and minor 10, not minor 1.
			Float.parseFloat(protocolVersion);
			/*
			 * Fractional part will go into the minor.
			 */

			this.protocolVersion = new VersionInfo(Short.parseShort(protocolVersion.substring(0, protocolVersion.indexOf('.'))),Short.parseShort(protocolVersion.substring(protocolVersion.indexOf('.')+1)));
		}	

		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.protocol.version: ")).append(protocolVersion).toString());
		}
		catch(StringIndexOutOfBoundsException sioobe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.protocol.version: ")).append(protocolVersion).toString());
		}
		
		this.communityName = props.getProperty("Router.pcmm.community.name","pcmm");
		
		String amid = props.getProperty("Router.pcmm.amid","0");
		try{
			this.amid = Integer.parseInt(amid);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.amid: ")).append(amid).toString());
		}
		
		String emid = props.getProperty("Router.pcmm.emid","0");
		try{
			this.emid = Integer.parseInt(emid);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.emid: ")).append(emid).toString());
		}
		
		// Null when unset. getPluginFor then may return null, and getPluginNames leaves it out.
		this.rksPlugin = props.getProperty("Router.pcmm.rks.plugin");
		
		loadPluginProperties(props);
		/*
		 * Property to enable J-PS sync.
		 */
		if("true".equalsIgnoreCase(props.getProperty("Router.pcmm.enableJpsSync","false")))
			this.enableJpsSync = true;
		else
			this.enableJpsSync = false;
		
		/*
		 * Disable state sync if flag set to true; enabled, if false (default)
		 */
		if("true".equalsIgnoreCase(props.getProperty("Router.pcmm.disableStateSync","false")))
			this.disableStateSync = true;
		else
			this.disableStateSync = false;
		
		/*
		 * Disable I03 policies if flag set to false (enabled by default);
		 */
		if("false".equalsIgnoreCase(props.getProperty("Router.pcmm.disableI03Policy","true")))
			this.enableI03Policy = false;
		else
			this.enableI03Policy = true;
		
		/*
		 * This is the Retry interval for BackgroundSessionRecovery in milliseconds
		 */
		String retryInterval = props.getProperty("Router.pcmm.backgroundSessionRecovery.retryInterval", "300000");
		try{
			// Milliseconds; the default 300000 is 5 minutes.
			this.retryInterval = Integer.parseInt(retryInterval);
		}	
		catch(NumberFormatException nfe){
			throw new FactoryException((new StringBuffer("Invalid value for property Router.pcmm.backgroundSessionRecovery.retryInterval: ")).append(retryInterval).toString());
		}
	
		/*
		 * This is for the seesion store
		 */
		this.sessionStoreProperties.clear();
		// The old Properties object is emptied and then replaced. Anyone still holding the old
		// reference sees it empty.
		this.sessionStoreProperties = PropertyUtil.getPropertiesByPrefix(props, "Router.pcmm.sessionStore.");
		
		/*
		 * Print out what was change.  Note that to not verbosely print out during startup, this is filtered.
		 */
		if(logChanges){
			// Only reload logs, so startup stays quiet.
			this.logger.println((new StringBuffer("Applied the following configuration properties: (will affect new connections only) \n\tRouter.pcmm.keepalive=")).append(keepAlive)
				.append("\n\tRouter.pcmm.message_timeout=").append(messageTimeout)
				.append("\n\tRouter.pcmm.message_read_buffer_size=").append(messageReadBufferSize)
				.append("\n\tRouter.pcmm.message_write_buffer_size=").append(messageWriteBufferSize)
				.append("\n\tRouter.pcmm.message_max_length=").append(messageMaxLength)
				.append("\n\tRouter.pcmm.protocol.version="+this.protocolVersion.getMajor()+'.'+this.protocolVersion.getMinor())
				.append("\n\tRouter.pcmm.community.name=").append(this.communityName)
				.append("\n\tRouter.pcmm.amID=").append(this.amid)
				.append("\n\tRouter.pcmm.enableJpsSync=").append(enableJpsSync)
				.append("\n\tRouter.pcmm.disableStateSync=").append(disableStateSync)
				.append("\n\tRouter.pcmm.disableI03Policy=").append(enableI03Policy)
			.toString());
			
			StringBuffer buf = new StringBuffer();
			// One line for each per-interface plugin override.
			for(Iterator itr = this.pluginProperties.keySet().iterator();itr.hasNext();){
				String name = (String)itr.next();
				String plugin = this.pluginProperties.getProperty(name);
				buf.append("\n\tRouter.pcmm.").append(name).append(".rks.plugin=").append(plugin);
			}
			
			logger.println((new StringBuffer("Applied the following configuration properties to active connections:\n\tRouter.pcmm.rks.plugin=")).append(this.rksPlugin).
				append(buf.toString())
				.append("\n\tRouter.pcmm.emID=").append(this.emid)
			.toString());
		}
	}
	
	/**
	 * This will load the plugin properties indexed by interface name.
	 */
	private final synchronized void loadPluginProperties(Properties props){
		/*
		 * Property to use specific RKS plugin name; this will override the globula property if it exists.
		 */
		this.pluginProperties.clear();
		// Both maps are rebuilt from scratch, so overrides removed from the properties do not
		// linger.
		this.pluginSets.clear();
		
		for(Iterator itr = props.keySet().iterator();itr.hasNext();){
			String key = (String)itr.next();
			// For example, "Router.pcmm.eth1.rks.plugin" yields interface name "eth1".
			if(key.startsWith("Router.pcmm.") && key.endsWith(".rks.plugin")){
				String interfaceName = null;
				int index = "Router.pcmm.".length();
				int end = key.length()-".rks.plugin".length();
				// The global key "Router.pcmm.rks.plugin" gives end 11 and index 12, so it is
				// skipped here; empty names are skipped too.
				if (index < end) interfaceName = key.substring(index, end);
				if(interfaceName != null){
					String plugin = props.getProperty(key);
					// Names are stored lower-cased, so keys that differ only in case map to the
					// same entry.
					this.pluginProperties.setProperty(interfaceName.toLowerCase(), plugin);
					if(this.pluginSets.containsKey(plugin)) ((Set)this.pluginSets.get(plugin)).add(interfaceName.toLowerCase());
					else{
						Set set = new HashSet();
						set.add(interfaceName.toLowerCase());
						this.pluginSets.put(plugin,set);
					}
				}
			}
			
		}
	}
	
	static Properties getProperties(){
		return PcmmRouterFactory.properties;
	}
	
	static PcmmDriverManager getDriverManager(){
		return PcmmRouterFactory.driverManager;
	}
	
	/**
	 * Convenience method to query the plugin for a specified interface.
	 */
	synchronized String getPluginFor(String name){
		// Lower-cased to match the stored keys. Interfaces without an override fall back to the
		// global plugin.
		String plugin = this.pluginProperties.getProperty(name.toLowerCase());
		if(plugin == null) plugin = this.rksPlugin;
		return plugin;
	}
	
	synchronized Set getPluginNames(){
		// A fresh set is built on each call, so changes by the caller do not reach the factory's
		// maps.
		Set s = new HashSet();
		if(this.rksPlugin != null && this.rksPlugin.length()>0)s.add(this.rksPlugin);
		s.addAll(this.pluginSets.keySet());
		return s;
	}
	private final void initDefaults(){
		sessionStoreProperties = new Properties();
		amid = 0;
		emid = 0;
		this.pluginProperties = new Properties();
		this.pluginSets = new HashMap();
		this.disableStateSync = false;
		/* By default I03 policies will be enabled.*/
		this.enableI03Policy = true;
		// 5*60*1000 = 300000 ms, matching the property default.
		retryInterval = 5*60*1000;
	}
	
	public PcmmRouterFactory(){
		// Must run first, because applyProperties clears collections that initDefaults creates.
		initDefaults();
	}
}

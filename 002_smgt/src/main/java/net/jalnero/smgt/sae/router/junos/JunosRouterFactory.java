/*
 * Component factory for the JUNOScript router driver. initialize reads Router.junos.* properties
 * into package-visible fields, createInstance builds a JunosDriverManager around this factory, and
 * reload reapplies a subset of settings and pushes them to that manager. Any bad or missing
 * numeric value raises FactoryException, and the keystore location and password are required.
 * reload dereferences the manager, so it needs a prior createInstance. The config-check action and
 * schedule are parsed only when a schedule is configured.
 */
package net.jalnero.smgt.sae.router.junos;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.policy.time.TimeSpec;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.GenericFactory;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

import org.beepcore.beep.core.BEEPException;

public class JunosRouterFactory extends GenericFactory implements IComponentFactory {
  
	private static LogWriter logger = 
		LogWriter.getLogWriter("JunosRouterFactory", (byte) 20);;

	/**
	 * Properties starting with this prefix are gathered by PropertyUtil.getPropertiesByPrefix into
	 * sessionStoreProperties at initialize and at reload.
	 */
	private static final String sessionStorePrefix = "Router.junos.sessionStore.";

    int serverTlsPort;
	
	int serverPort;
	
	int backlogConnections;
	
	/**
	 * Keep-alive interval in seconds, as described in initialize; it is parsed as a short, so
	 * values above 32767 are rejected.
	 */
	short keepAlive;
	
	/**
	 * JUNOScript message timeout in milliseconds.
	 */
	int messageTimeout;

	/**
	 * Maximum transactions per commit batch; defaults to 10 and must fit in a short.
	 */
	short batchSize;
	
	/**
	 * Milliseconds allowed for a batch to fill; defaults to 2000.
	 */
	int batchTime;
	
	String spareName, spareValue, spareLabel;

	boolean needClientAuth;

    String  keystoreLocation;
	
    String  keystorePass;
	
	String  keystoreType;
	
	String  keystoreCertType;
	
	String  clearFlowsVersion;
	
	String configGroup;
	
	String sessionGroup;
	
	boolean sendCommitCheck;
	
	/**
	 * 1 for enforce, 2 for synchronize, 3 for detect. It stays 0 after initialize when no schedule
	 * is configured, and reload keeps the previous value when the schedule is removed.
	 */
	byte configCheckAction;
	
	/**
	 * Null when no configcheck_schedule property is set.
	 */
	TimeSpec configCheckSchedule;
	
	String lspTrackingFile, lspTrackingMatch;
	boolean lspTrackingEnable;

	/**
	 * Subset of the configuration under sessionStorePrefix; on each reload it is replaced before
	 * the manager is told to update.
	 */
	Properties sessionStoreProperties;
	
	private JunosDriverManager driverManager;
	
	/*
	 * IComponentFactory interface
	 */
	
	public void initialize(final Properties properties) throws FactoryException {
		// Parallel vectors: each entry of propertyInfo describes the value at the same index in
		// propertyValues; the schedule is not recorded.
		final Vector propertyValues = new Vector();
		final Vector propertyInfo = new Vector();
		
		final String serverPort = 
			properties.getProperty("Router.junos.server_port");
		
		propertyValues.addElement(serverPort);
		propertyInfo.addElement("Connection Manager server port");
		
		final String serverTlsPort =  properties.getProperty("Router.junos.server_tls_port");
		
		propertyValues.addElement(serverTlsPort);
		propertyInfo.addElement("Connection Manager tls server port");
		
		final String backlogConnections =
			properties.getProperty("Router.junos.backlog_connections");
		
		propertyValues.addElement(backlogConnections);
		propertyInfo.addElement("Max. backlog of unserviced connection requests");
		
		final String keepAlive =
			properties.getProperty("Router.junos.keepalive");
		
		propertyValues.addElement(keepAlive);
		propertyInfo.addElement("Connection keep-alive interval [s]");
		
		final String messageTimeout =
			properties.getProperty("Router.junos.message_timeout");
		
		propertyValues.addElement(messageTimeout);
		propertyInfo.addElement("JunoScript message timeout [ms]");
		
		final String batchSize =
			properties.getProperty("Router.junos.batch_size", "10");
		
		propertyValues.addElement(batchSize);
		propertyInfo.addElement("Max. number of transactions per commit batch");
		
		final String batchTime =
			properties.getProperty("Router.junos.batch_time", "2000");
		
		propertyValues.addElement(batchTime);
		propertyInfo.addElement("Max. time in milliseconds for a transaction batch to be full.");
		
		final String configCheckSchedule = 
			properties.getProperty("Router.junos.configcheck_schedule");
		
		final String configCheckAction =
			properties.getProperty("Router.junos.configcheck_action", "enforce");
		
		propertyValues.addElement(configCheckAction);
		propertyInfo.addElement("The action to take once a configuration check fails");
		
		try {
			// A missing property reaches parseInt as null, which also throws
			// NumberFormatException, so the message then ends in null, for example server_port:
			// null.
			this.serverPort = Integer.parseInt(serverPort);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "server_port: " + serverPort);
		}
		
		try {
			this.serverTlsPort = Integer.parseInt(serverTlsPort);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
					   "Router.junos." + 
					   "server_tls_port: " + serverTlsPort);
		}

		try {
			this.backlogConnections = Integer.parseInt(backlogConnections);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "backlog_connections: " + backlogConnections);
		}
		
		try {
			// keepalive is parsed as a short, so for example 40000 fails here even though it is a
			// valid integer.
			this.keepAlive = Short.parseShort(keepAlive);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "keepalive: " + keepAlive);
		}
		
		try {
			this.messageTimeout = Integer.parseInt(messageTimeout);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "message_timeout: " + messageTimeout);
		}
		
		try {
			this.batchSize = Short.parseShort(batchSize);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "batch_size: " + batchSize);
		}

		try {
			this.batchTime = Integer.parseInt(batchTime);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "batch_time: " + batchTime);
		}
		
		// Group names and the clearFlows version fall back to defaults when unset.
		configGroup = properties.getProperty("Router.junos.group.config", "sdx"); 
		
		sessionGroup = properties.getProperty("Router.junos.group.session", "sdx-sessions");  
		
		clearFlowsVersion = properties.getProperty("Router.junos.version.clearFlows", 
												   "0.0");
		
		sessionStoreProperties = 
				PropertyUtil.getPropertiesByPrefix(properties,
												   sessionStorePrefix);
		
	    String sendCommitCheck = 
	    	properties.getProperty("Router.junos.send_commit_check", "true");
	    
	    // Only false, in any case, disables the commit check; any other text leaves it on.
	    if (sendCommitCheck.equalsIgnoreCase("false")) { this.sendCommitCheck = false; }
	    else 																	   { this.sendCommitCheck = true; }
	    
    	// Client authentication is likewise on unless the value is false in any case.
    	String needClientAuth = properties.getProperty("Router.junos.keystore.needClientAuth", "true");

    	if (needClientAuth.equalsIgnoreCase("false")) {
    		this.needClientAuth = false;
    	} else {
    		this.needClientAuth = true;
    	}

	    // Checked after all numeric parsing, so a bad number is reported before a missing keystore
	    // setting.
	    keystoreLocation = properties.getProperty("Router.junos.keystore.location");
	    
    	if (keystoreLocation == null) {
    		throw new FactoryException("Missing required parameter for Router.junos.keystore.location");
    	}

    	keystorePass = properties.getProperty("Router.junos.keystore.storePass");
    	
    	if (keystorePass == null) {
    		throw new FactoryException("Missing required parameter for Router.junos.keystore.storePass");
    	}

    	keystoreType = properties.getProperty("Router.junos.keystore.type", "JKS");
    	
    	keystoreCertType = properties.getProperty("Router.junos.keystore.certType", "SunX509");
		
		// Without a schedule the action text is not checked at all. Example: ' Detect ' lowercases
		// to ' detect ', trims to 'detect' and yields 3.
		if (configCheckSchedule != null) {
			final String trimmedAction = configCheckAction.toLowerCase().trim();
			
			if (trimmedAction.equals("enforce")) {
				this.configCheckAction = 1;
			} else if (trimmedAction.equals("synchronize")) {
				this.configCheckAction = 2;
			} else if (trimmedAction.equals("detect")) {
				this.configCheckAction = 3;
			} else {
				throw new FactoryException("Invalid value for property " + 
						   				   "Router.junos." + 
						   				   "configcheck_action: " + trimmedAction);
			}
			
			try {
				// The message from TimeSpec.instantiate is appended, so the reason for the
				// rejected schedule reaches the caller.
				this.configCheckSchedule = TimeSpec.instantiate(configCheckSchedule);
			} catch (IllegalArgumentException e) {
				throw new FactoryException("Invalid value for property " + 
										   "Router.junos." + 
										   "configcheck_schedule: " + configCheckSchedule + "; " + e.getMessage());
			}
		}
		
		lspTrackingFile = properties.getProperty("Router.junos.lsp-tracking.file");

		lspTrackingMatch = properties.getProperty("Router.junos.lsp-tracking.match");
		
		// Tracking is enabled only for the text true, in any case; file and match stay null when
		// unset.
		lspTrackingEnable = properties.getProperty("Router.junos.lsp-tracking.enable", "false").equalsIgnoreCase("true");
	}

	/**
	 * Each call builds a new manager and replaces the stored reference, so reload acts only on the
	 * latest one; BEEP and I/O failures are converted, keeping only their message.
	 */
	public Object createInstance() throws FactoryException {
		try {
			driverManager = new JunosDriverManager(this);
			
			return driverManager;
		} catch (BEEPException e) {
		    throw new FactoryException(e.getMessage());
		} catch (IOException e) {
		    throw new FactoryException(e.getMessage());
		}
	}
	
	/**
	 * Reapplies the keepalive, timeout, batch, session-store, config-check and LSP-tracking
	 * settings; ports, backlog, keystore and group settings keep their initialize values. Fields
	 * are assigned one by one, so a bad batch_size throws after keepAlive and messageTimeout have
	 * already changed.
	 */
	public void reload(final Properties properties) throws FactoryException {
	    String keepAlive = properties.getProperty("Router.junos.keepalive");
        String messageTimeout = properties.getProperty("Router.junos.message_timeout");
        String batchSize = properties.getProperty("Router.junos.batch_size", "10");
        String batchTime = properties.getProperty("Router.junos.batch_time", "2000");
        String configCheckSchedule = properties.getProperty("Router.junos.configcheck_schedule");
        String configCheckAction = properties.getProperty("Router.junos.configcheck_action", "enforce");
	    
	    try {
			this.keepAlive = Short.parseShort(keepAlive);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "keepalive: " + keepAlive);
		}
		
		try {
			this.messageTimeout = Integer.parseInt(messageTimeout);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "message_timeout: " + messageTimeout);
		}

		try {
			this.batchSize = Short.parseShort(batchSize);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "batch_size: " + batchSize);
		}
		
		try {
			this.batchTime = Integer.parseInt(batchTime);
		} catch (NumberFormatException e) {
			throw new FactoryException("Invalid value for property " + 
									   "Router.junos." + 
									   "batch_time: " + batchTime);
		}

		sessionStoreProperties = 
			PropertyUtil.getPropertiesByPrefix(properties,
											   sessionStorePrefix);
		
		// Called after sessionStoreProperties has been replaced, so the manager is notified once
		// the new subset is in place.
		driverManager.updateSessionStoreConfigs();
		
		// With a schedule, the action and schedule are parsed and the check is scheduled; without
		// one, the schedule is cleared and the check cancelled.
		if (configCheckSchedule != null) {
			// Unlike initialize, this overwrites the local with its normalized form, so the log
			// line below shows the trimmed lowercase action.
			configCheckAction = configCheckAction.toLowerCase().trim();
			
			if (configCheckAction.equals("enforce")) {
				this.configCheckAction = 1;
			} else if (configCheckAction.equals("synchronize")) {
				this.configCheckAction = 2;
			} else if (configCheckAction.equals("detect")) {
				this.configCheckAction = 3;
			} else {
				throw new FactoryException("Invalid value for property " + 
						   				   "Router.junos." + 
						   				   "configcheck_action: " + configCheckAction);
			}
			
			try {
				this.configCheckSchedule = TimeSpec.instantiate(configCheckSchedule);
			} catch (IllegalArgumentException e) {
				throw new FactoryException("Invalid value for property " + 
										   "Router.junos." + 
										   "configcheck_schedule: " + configCheckSchedule + "; " + e.getMessage());
			}
			
			driverManager.scheduleConfigCheck();
		} else {
			this.configCheckSchedule = null;
			
			driverManager.cancelConfigCheck();
		}
		
		lspTrackingFile = properties.getProperty("Router.junos.lsp-tracking.file");

		lspTrackingMatch = properties.getProperty("Router.junos.lsp-tracking.match");
		
		lspTrackingEnable = properties.getProperty("Router.junos.lsp-tracking.enable", "false").equalsIgnoreCase("true");

		// Logs the applied values; its own text notes that they affect new connections only.
		logger.println("Applied the following configuration properties: (will affect new connections only) \n\t" +
					   "Router.junos." + "keepalive=" + keepAlive + "\n\t" +
				       "Router.junos." + "message_timeout=" + messageTimeout + "\n\t" +
				       "Router.junos." + "batch_size=" + batchSize + "\n\t" +
				       "Router.junos." + "batch_time=" + batchTime + "\n\t" +
				       "Router.junos." + "configcheck_schedule=" + configCheckSchedule + "\n\t" +
				       "Router.junos." + "configcheck_action=" + configCheckAction + "\n\t" +
				       "Router.junos." + "lsp-tracking.enable=" + lspTrackingEnable + "\n\t" +
				       "Router.junos." + "lsp-tracking.file=" + lspTrackingFile + "\n\t" +
				       "Router.junos." + "lsp-tracking.match=" + lspTrackingMatch);
	}
	
	/**
	 * sessionStoreProperties stays null until initialize runs, and driverManager stays null until
	 * createInstance runs.
	 */
	private final void resetFields() {
		sessionStoreProperties = null;
		driverManager = null;
	}
	
	public JunosRouterFactory() {
		super();
		
		resetFields();
	}
}

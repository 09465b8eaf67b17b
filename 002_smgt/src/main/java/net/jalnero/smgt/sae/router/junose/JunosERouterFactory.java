/*
 * Component factory that turns "Router.junose.*" properties into package-visible fields and
 * creates at most one JunosEDriverManager, passing itself to the manager's constructor. Both
 * initialize and reload go through applyProperties. Only the first pass (reloading false) sets the
 * server port and backlog, so those two keep their startup values. The other values are parsed
 * again on each pass. On reload the values are logged and, if a manager exists, its thread pool
 * size and session configs are refreshed. Any value that fails to parse or is out of range raises
 * FactoryException, which stops the remaining assignments.
 */
package net.jalnero.smgt.sae.router.junose;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.PropertyUtil;
import net.jalnero.smgt.sae.componentFactory.FactoryException;
import net.jalnero.smgt.sae.componentFactory.GenericFactory;
import net.jalnero.smgt.sae.componentFactory.IComponentFactory;

public class JunosERouterFactory extends GenericFactory implements IComponentFactory {
	
	public void initialize(Properties props) throws FactoryException {
		// Passes reloading false, so the startup-only port and backlog are parsed here as well.
		applyProperties(props, false);
	}

    public Object createInstance() throws FactoryException {
		// Only one manager per factory; a second call throws instead of replacing the one that
		// reload updates.
		if ( driverManager != null ) {
			throw new FactoryException("JunosEDriverManager already created");
		} else {
			try {
				driverManager = new JunosEDriverManager(this);
				return driverManager;
		   	} catch (IOException e) {
				// Only the message of the IOException goes into the FactoryException; the
				// exception itself is not attached as a cause.
				throw new FactoryException("Failed to initialize JunosEDriverManager:"+e.getMessage());
		   	}
	    }
    }
    
    public void reload(Properties props) throws FactoryException {
    	// Passes reloading true: the port and backlog stay as they are, and the new thread count
    	// reaches an existing manager.
    	applyProperties(props, true);
    }
    
    // -----------------------------------------------------------------------
    
    private static LogWriter log = LogWriter.getLogWriter("JunosERouterFactory", (byte) 20);
    private JunosEDriverManager driverManager;
    
    /**
     * Until a properties pass runs, these hold the values from setDefaults.
     */
    int serverPort;
    int backlogConnections;
    short keepAliveInterval;
    int messageTimeout;
    int handlerThreads;	
    int messageReadBufferSize;
    int messageWriteBufferSize;
    int messageMaxLength;
    int pendingAddressTimeout;
    int cachedDriverExpiration;
    boolean dropUnmanagedXdr;
    boolean xdrSendUnmanagedTracking;
    short replicationRetryInterval;	// seconds
	long replicationReqTimeout;
    Properties sessionStoreProperties;
    

    private final void applyProperties(Properties props, boolean reloading) throws FactoryException {

    	// toProcess and desc are parallel lists passed together to validateParameters: the nth
    	// value goes with the nth description, so values must be added to both in the same order.
    	Vector toProcess = new Vector();
    	Vector desc = new Vector();

        // Read the COPS server port !
    	String slevel_1 = props.getProperty("Router.junose.server_port", "3288");
    	toProcess.addElement(slevel_1);
		desc.addElement("COPS server port");
		
        // Read the connection backlog !
    	String slevel_2 = props.getProperty("Router.junose.backlog_connections", "10");
    	toProcess.addElement(slevel_2);
		desc.addElement("Max. backlog of unserviced connection requests");

        // Read the keepalive interval !
    	String slevel_3 = props.getProperty("Router.junose.keepalive", "45");
    	toProcess.addElement(slevel_3);
		desc.addElement("Connection keep-alive interval [s]");
		
        // Read the message timeout !
    	String slevel_4 = props.getProperty("Router.junose.message_timeout", "60000");
    	toProcess.addElement(slevel_4);
		desc.addElement("COPS message timeout [ms]");

        // Read the number of configured handler threads !
    	String slevel_5 = props.getProperty("Router.junose.handler_threads");
    	toProcess.addElement(slevel_5);
		desc.addElement("Number of COPS handler threads");
		
        // Read the message read buffer size !
    	String slevel_6 = props.getProperty("Router.junose.message_read_buffer_size", "32768");
    	toProcess.addElement(slevel_6);
		desc.addElement("The size of the COPS message read buffer");
		
        // Read the message write buffer size !
    	String slevel_7 = props.getProperty("Router.junose.message_write_buffer_size", "32768");
    	toProcess.addElement(slevel_7);
		desc.addElement("The size of the COPS message write buffer");
		
        // Read the maximum message length !
    	String slevel_8 = props.getProperty("Router.junose.message_max_length", "204800");		// 200KB
    	toProcess.addElement(slevel_8);
		desc.addElement("The maximum size of the accepted COPS messages");
		
        // Read the pending address timeout !
    	String slevel_9 = props.getProperty("Router.junose.pending_address_timeout", "5000");	
    	toProcess.addElement(slevel_9);
		desc.addElement("The maximum time an address context will remain pending");

		
        // Read the session store flag !
    	toProcess.addElement(props.getProperty("Router.junose.sessionStore.enable", "true"));	// true: use session store
		desc.addElement("Enable or disable session store");
		
		
        // Read caching time for dormant drivers
    	String slevel_10 = props.getProperty("Router.junose.cachedDriverExpiration", "600");
    	toProcess.addElement(slevel_10);
		desc.addElement("The maximum time SAE keep router driver as dormant");

        // Read the drop_unmanaged_xdr value
    	String slevel_11 = props.getProperty("Router.junose.drop_unmanaged_xdr", "false");
    	toProcess.addElement(slevel_11);
		desc.addElement("If the XDR driver is to drop unmanaged interfaces");

        // Read the xdr_send_unmanaged_interface_tracking value
    	String bol_1 = props.getProperty("Router.junose.xdr_send_unmanaged_interface_tracking", "false");
    	toProcess.addElement(bol_1);
		desc.addElement("If the XDR driver send interface tracking event for unmanaged interfaces");

        // Read the Replication retry interval in seconds
    	String slevel_12 = props.getProperty("Router.junose.replication_retry_interval", "15");	// 15 sec.
    	toProcess.addElement(slevel_12);
		desc.addElement("Retry interval for connection establishment with the standby driver in seconds");
		
        // Read the Replication REQ timeout in ms
    	String slevel_13 = props.getProperty("Router.junose.replication_req_timeout", "1000");	// 1 sec.
    	toProcess.addElement(slevel_13);
		desc.addElement("Timeout for replication REQs to be acknowledged by the standby driver in milliseconds");

		validateParameters(toProcess,desc);

		// The session store settings are taken again from props on every pass, initial or reload.
		sessionStoreProperties = PropertyUtil.getPropertiesByPrefix(props, "Router.junose.sessionStore.");
		
		// Server port and backlog are read only when the factory is initialized; on reload their
		// new values are ignored.
		if ( ! reloading ) {
			// Process the startup parameters - reconfigurable paramaters
			// are processed below 
			
	        try {
	            serverPort = Integer.parseInt(slevel_1);
	        } catch (NumberFormatException e) {
	            throw new FactoryException("Invalid value for property Router.junose.server_port: " + slevel_1);
	        }

	        try {
	            backlogConnections = Integer.parseInt(slevel_2);
	        } catch (NumberFormatException e) {
	            throw new FactoryException("Invalid value for property Router.junose.backlog_connections: " + slevel_2);
	        }
			
		}

        try {
            // Short.parseShort limits keepalive to 1..32767; "70000" fails to parse, "0" parses
            // but is rejected, and both give the same error. The FactoryException thrown inside
            // the try is not a NumberFormatException, so it passes through the catch.
            short sl = Short.parseShort(slevel_3);
            if ( sl > 0 ) {
            	keepAliveInterval = sl;
            } else {
            	throw new FactoryException("Invalid value for property Router.junose.keepalive: " + slevel_3);
            }
        } catch (NumberFormatException e) {
            throw new FactoryException("Invalid value for property Router.junose.keepalive: " + slevel_3);
        }
        
        try {
            // Only the parse is checked here, so zero and negative values are accepted for this
            // and the next several settings.
            messageTimeout = Integer.parseInt(slevel_4);
        } catch (NumberFormatException e) {
            throw new FactoryException("Invalid value for property Router.junose.message_timeout: " + slevel_4);
        }
        
        try {
            handlerThreads = Integer.parseInt(slevel_5);
        } catch (NumberFormatException e) {
            throw new FactoryException("Invalid value for property Router.junose.handler_threads: " + slevel_5);
        }
        
        try {
        	messageReadBufferSize = Integer.parseInt(slevel_6);
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.message_read_buffer_size: " + slevel_6);
        }
        
        try {
        	messageWriteBufferSize = Integer.parseInt(slevel_7);
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.message_write_buffer_size: " + slevel_7);
        }

        try {
        	messageMaxLength = Integer.parseInt(slevel_8);
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.message_max_length: " + slevel_8);
        }

        try {
        	pendingAddressTimeout = Integer.parseInt(slevel_9);
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.pending_address_timeout: " + slevel_9);
        }
        
        try {
        	cachedDriverExpiration = Integer.parseInt(slevel_10);
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.cachedDriverExpiration: " + slevel_10);
        }
        
        try {
	        // Stored negated: Boolean.valueOf gives true only for "true" in any case, so the
	        // default "false" or any other text makes dropUnmanagedXdr true, matching setDefaults.
	        dropUnmanagedXdr = (!Boolean.valueOf(slevel_11).booleanValue());
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.drop_unmanaged_xdr: " + slevel_11);
        }
        
        try {
	    	// Not negated: only "true" in any case turns tracking on, and any other value leaves
	    	// it off.
	    	xdrSendUnmanagedTracking = Boolean.valueOf(bol_1).booleanValue();
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.xdr_send_unmanaged_interface_tracking: " + bol_1);
        }
        
        
        try {
            // Same 1..32767 range as keepalive, in seconds.
            short sl = Short.parseShort(slevel_12);
            if ( sl > 0 ) {
            	replicationRetryInterval  = sl;
            } else {
            	throw new FactoryException("Invalid value for property Router.junose.replication_retry_interval: " + slevel_12);
            }
        } catch (NumberFormatException e) {
            throw new FactoryException("Invalid value for property Router.junose.replication_retry_interval: " + slevel_12);
        }

        try {
	        // Parsed as a long and must be positive; the value is in milliseconds.
	        long rt = Long.parseLong(slevel_13);
			if ( rt > 0 ) {
				replicationReqTimeout = rt;
			} else {
				throw new FactoryException("Invalid value for property Router.junose.replication_req_timeout: " + slevel_13);
			}
        } catch (NumberFormatException e) {
        	throw new FactoryException("Invalid value for property Router.junose.replication_req_timeout: " + slevel_13);
        }

        // On reconfig, log configuration
        if ( reloading ) {
	        // pending_address_timeout is logged from the parsed field, while the other settings
	        // show the raw property text.
	        log.println("Applied the following configuration properties: (will affect new connections only) \n"+
	                	"\tRouter.junose.keepalive="+slevel_3+"\n"+
	                	"\tRouter.junose.message_timeout="+slevel_4+"\n"+
	                	"\tRouter.junose.message_read_buffer_size="+slevel_6+"\n"+
	                	"\tRouter.junose.message_write_buffer_size="+slevel_7+"\n"+
	                	"\tRouter.junose.message_max_length="+slevel_8+"\n"+
	                	"\tRouter.junose.pending_address_timeout="+pendingAddressTimeout+"\n"+
	                	"\tRouter.junose.drop_unmanaged_xdr="+slevel_11 +"\n"+
	                	"\tRouter.junose.replication_req_timeout="+slevel_13); 
        }
        
        // On reconfig, apply the new thread pool size to the current manager
        if ( reloading ) {
        	log.println("Applied the following change to the current manager: \n"+
                	"\tRouter.junose.handler_threads="+slevel_5+"\n"+
				 	"\tRouter.junose.replication_retry_interval="+slevel_12);
        	// setup the new configuration for the driver manager
    		if (driverManager != null ) {
    			// Uses handlerThreads as just re-parsed above, so a bad value has already aborted
    			// with FactoryException before this point.
    			driverManager.setThreadPoolSize(handlerThreads);
    			driverManager.refreshSessionConfigs();
    		}
        }

    }
    
    // ----------------------------------------------------------- Initialization
    
    /**
     * Apply default configuration properties.
     * 
     */
    private final void setDefaults() {
        // -1 marks the port and backlog as unset until initialize parses them.
        this.serverPort = -1;
        this.backlogConnections = -1;
        this.messageReadBufferSize = 32768;
        this.messageWriteBufferSize = 32768;
        this.messageMaxLength = 819200; 
        // The handler_threads property has no default, so this 20 is replaced once the properties
        // are applied.
        this.handlerThreads = 20; 
        this.pendingAddressTimeout = 5000;
        this.cachedDriverExpiration = 600;
        this.dropUnmanagedXdr = true;
        this.xdrSendUnmanagedTracking = false;
        this.replicationRetryInterval = 15;	// 15 sec.
        this.replicationReqTimeout = 1000L;	// 1 sec.   
    	this.sessionStoreProperties = null;
    }
    
    public JunosERouterFactory() {
    	setDefaults();
    }

    
}

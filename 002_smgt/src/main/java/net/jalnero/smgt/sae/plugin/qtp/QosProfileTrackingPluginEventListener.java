/*
 * Configures a QoS profile tracking plugin from Plugin.<name> properties and turns service start
 * and stop tracking events into queued jobs. init reads the selection filter and attribute, the
 * worker count, separator, prefix, default profile, hidden service name and QoS parameter name,
 * builds the subscriber and service Select objects, resizes the shared worker pool and registers
 * itself there. Each service event resolves the subscriber through a cached CORBA SAEAccess and
 * queues a QosProfileTrackingJob, which later reads this object's getters. shutdown drops this
 * plugin's queued jobs, unregisters it, and stops all workers once no plugin remains.
 */
package net.jalnero.smgt.sae.plugin.qtp;

import java.net.InetAddress;
import java.util.Properties;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.util.IpAddressUtil;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.plugin.InterimTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.PluginEventListener;
import net.jalnero.smgt.sae.plugin.StartServiceTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StartTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StartUserTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StopServiceTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StopTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.StopUserTrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.TrackingPluginEvent;
import net.jalnero.smgt.sae.plugin.TrackingPluginEventListener;
import net.jalnero.smgt.sae.sae.SAEAccess;
import net.jalnero.smgt.sae.sae.SAEAccessHelper;
import net.jalnero.smgt.sae.sae.Select;
import net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper;
import net.jalnero.smgt.sae.sae.Subscriber;
import net.jalnero.smgt.sae.sae.SubscriberId;
import net.jalnero.smgt.sae.sae.TimedAddress;

import org.omg.CORBA.ORB;

public class QosProfileTrackingPluginEventListener implements TrackingPluginEventListener{
    
    // Tracking event types
    private static final int START_USER_EVENT = 0;
    /**
     * Only the two service event codes lead to work; the user codes reach handleUserEvent, which
     * does nothing, and the interim codes are never passed anywhere.
     */
    private static final int STOP_USER_EVENT = 1;
    private static final int INTERIM_EVENT = 2;
    private static final int START_SERVICE_EVENT = 3;
    private static final int STOP_SERVICE_EVENT = 4;
    private static final int INTERIM_SERVICE_EVENT = 5;
    
    /**
     * An event whose address equals this value is identified by its DN instead.
     */
    public static final InetAddress UNKNOWN_IP = IpAddressUtil.UNKNOWN_INET_ADDRESS;

    // Property key suffixes, appended to "Plugin.<plugin name>"
    private static final String SERVICE_SELECT_FILTER_KEY_SUFFIX = ".serviceSelectFilter";
    private static final String SERVICE_SELECT_ATTRIBUTES_KEY_SUFFIX = ".serviceSelectAttributes";
    private static final String NUM_THREADS_KEY_SUFFIX = ".numQosTrackingThreads";
    private static final String NO_SERVICE_PROFILE_KEY_SUFFIX = ".noServiceQosProfile";
    private static final String NAME_SEPARATOR_KEY_SUFFIX = ".nameSeparator";
    private static final String QOS_PROFILE_PREFIX_KEY_SUFFIX = ".qosProfilePrefix";
    private static final String INVISIBLE_SERVICE_NAME_KEY_SUFFIX = ".invisibleQosServiceName";
    private static final String QOS_PARAMETER_NAME_KEY_SUFFIX = ".qosParameterName";
    
    /**
     * Used when the .invisibleQosServiceName property is unset.
     */
    private final static String DEFAULT_INVISIBLE_SERVICE_NAME = "svc-qos-attach";
    
    /**
     * These bound the .numQosTrackingThreads setting; the text form is the property default, so a
     * missing setting gives one worker.
     */
    private static int maxWorkerThreads = 100;
    private static int defaultWorkerThreads = 1;
    private static String defaultWorkerThreadsText = "1";
    
    /**
     * Set by the first lookupSaeAccess call and shared by all instances.
     */
    private static SAEAccess saeAccess = null;

    /**
     * Created in initState from the constructor, so they exist before init logs anything.
     */
    LogWriter errorLog, warnLog, debugLog;
    
    /**
     * Resolves the SAEExt.ior system property through the registered CORBA ORB, narrows the result
     * to the activation engine, and narrows its SAEAccess feature; later calls return the cached
     * object. Exceptions reach handleServiceEvent, which logs them only at debug level.
     */
    protected static SAEAccess lookupSaeAccess() throws Exception {
        if(saeAccess==null) {
            saeAccess = SAEAccessHelper.narrow(
                    ServiceActivationEngineHelper.narrow(
                            ((ORB)(Main.theComponentRegistry.get("CORBA.orb"))).
                            string_to_object(Main.theSystemProperties.getProperty("SAEExt.ior"))).
                            getFeature("SAEAccess"));
        }
        return saeAccess;
    }

    private String pluginName;

    /**
     * Returns null, leaving the pool and registry untouched, when the filter or attribute property
     * is missing; on success it returns this after registering.
     */
    public PluginEventListener init (String trackingPluginName, Properties properties) {
        pluginName = trackingPluginName;        

        String pluginPrefix = "Plugin." + pluginName;
        
        filter = properties.getProperty(pluginPrefix+SERVICE_SELECT_FILTER_KEY_SUFFIX);
        String attributes = properties.getProperty(pluginPrefix+SERVICE_SELECT_ATTRIBUTES_KEY_SUFFIX);
        
        if (filter == null) {
            errorLog.println("Failed to initialize QoSProfileTrackingPlugin " +
                    pluginName + ". Filter for the QTP services is not " +
            "configured properly.");
            
            return null;
        }
        
        if (attributes == null) {
            errorLog.println("Failed to initialize QoSProfileTrackingPlugin" +
                    pluginName + ". Service Selection Attributes are not " +
            "configured properly.");

            return null;
        }
                
        // Only the text before the first comma is kept as the single service attribute, so
        // "serviceName,other" gives "serviceName"; with no comma, or a comma at index 0, the whole
        // text is used. An empty value leaves attribs[0] null as set in initState.
        if (!"".equals(attributes)) {
            int index = attributes.indexOf(',');
            
            if (index > 0) {
                attribs[0] = attributes.substring(0, index);
            } else {
                attribs[0] = attributes;
            }
        }
        
        // Worked clamps: "0" or "-3" becomes 1, "250" becomes 100, and "two" becomes 1, each with
        // an error logged.
        String numThreads = properties.getProperty(pluginPrefix+NUM_THREADS_KEY_SUFFIX, defaultWorkerThreadsText);
        try {
            workerThreadCount = Integer.parseInt(numThreads);

            if (workerThreadCount < 1) {
                errorLog.println("Zero or negative number of working threads was provided for QTP plugin " + pluginName + ". " +
                        "To recover misconfiguration it is defaulted to " + defaultWorkerThreads);
                
                workerThreadCount = defaultWorkerThreads;
            }
            
            if (workerThreadCount > 100) {
                errorLog.println("The number of working threads provided for QTP plugin "+ pluginName + " is too high, " +
                        "the system will default it to " + maxWorkerThreads + 
                " , the maximum number allowed.");
                workerThreadCount = maxWorkerThreads;
            }
            
        } catch (NumberFormatException nfe) {
            errorLog.println("Number of working threads \"" + numThreads + "\" provided for QTP plugin named "+
                pluginName + " is misformatted. To recover misconfiguration it is defaulted to " + defaultWorkerThreads);

            workerThreadCount = defaultWorkerThreads;
        }
        
        // The pool is shared, so this sets the worker count for every plugin to this plugin's
        // value.
        QosProfileTrackingWorkerPool.setWorkerCount(workerThreadCount);
        
        separator = properties.getProperty(pluginPrefix+NAME_SEPARATOR_KEY_SUFFIX,"-");

        // An empty default profile means a subscriber with no matching services ends with the
        // hidden service deactivated; an empty prefix adds nothing to built names.
        defaultQosProfile = properties.getProperty(pluginPrefix+NO_SERVICE_PROFILE_KEY_SUFFIX, "");
        qosPrefix = properties.getProperty(pluginPrefix+QOS_PROFILE_PREFIX_KEY_SUFFIX, "");
        hiddenService = properties.getProperty(pluginPrefix+INVISIBLE_SERVICE_NAME_KEY_SUFFIX, DEFAULT_INVISIBLE_SERVICE_NAME);
        qosParameter = properties.getProperty(pluginPrefix+QOS_PARAMETER_NAME_KEY_SUFFIX,"qpName");
		
        String []attrs = {""};
        // The subscriber selection reads one empty attribute name filtered on active=true; the
        // service selection uses the configured attribute and filter. Every job reads both.
        subSelect = new Select(attrs,"(active=true)");
        serviceSelect = new Select(this.attribs, filter);
        
        if (debugLog.isActive()) {
            debugLog.println ("Inited the QosProfile tracking plugin " + pluginName + 
                    " with the following configuration: \n" +
                    "Number of working threads = " + numThreads +
                    ", Default QoS Profile = \"" + defaultQosProfile + "\", Service selection attribute = " +
                    attribs[0] + ", Search filter = " +filter+
                    ", Services concatenation separator = \"" + separator +
                    "\", Prefix used in QoS Profile name creation = "+qosPrefix);
        }
        // Registration keeps listenerCount above zero until this plugin shuts down.
        QosProfileTrackingWorkerPool.registerListener(pluginName, this);
        return this;
    }
    
    /**
     * Only the last plugin to shut down stops the workers.
     */
    public void shutdown() {
        // Remove all jobs waiting for processing from this plugin;
        QosProfileTrackingJobQueue.removeJobsOf(pluginName);
        QosProfileTrackingWorkerPool.unregisterListener(pluginName);
        if (QosProfileTrackingWorkerPool.listenerCount() == 0) {
            QosProfileTrackingWorkerPool.stopAllWorkers();
        }
        if (debugLog.isActive()) {
            debugLog.println("Shutdown for "+pluginName+" QoS profile tracking plugin is completed");
        }
    }
    
    /**
     * User start events go to handleUserEvent, which does nothing; only service starts queue work.
     */
    public void trackingStart(StartTrackingPluginEvent event) {
        if (event instanceof StartUserTrackingPluginEvent) {
            handleUserEvent(event, START_USER_EVENT);
        }
        
        if (event instanceof StartServiceTrackingPluginEvent) {
            handleServiceEvent(event, START_SERVICE_EVENT);
        }
    }

    /**
     * Handles service start and stop tracking events.
     * @param event service tracking event
     * @param type event type
     */
    private final void handleServiceEvent(TrackingPluginEvent event, int type) {
        // Queue a job that builds the qosprofile and checks if it has changed
        if (type == START_SERVICE_EVENT || type == STOP_SERVICE_EVENT) {
            // The name comes from whichever of the two event types matched.
            String serviceName = null;
            if (type == START_SERVICE_EVENT) {
                serviceName = ((StartServiceTrackingPluginEvent) event).getServiceName();
            }
            if (type == STOP_SERVICE_EVENT) {
                serviceName = ((StopServiceTrackingPluginEvent) event).getServiceName();
            }

            // Events for the hidden service itself are logged as a misconfiguration and dropped,
            // so they queue no job.
            if(serviceName.equals(hiddenService)) {
            	errorLog.println ("Invisible service for QoS profile tracking plugin is misconfigured." +
            			" The Tracking Plugin field is set to "
            	        +pluginName+". It should not be set.");
            	return;
            }

            // Identify the subscriber by address, else by DN
            String userDn = event.getUserDn();
            InetAddress userAddress = event.getUserInetAddress();

            final SubscriberId subId = new SubscriberId();

            // The address, stamped with the current time, is preferred; the DN is used only when
            // the address is null or UNKNOWN_IP, and with neither the event is dropped.
            if (userAddress != null && !userAddress.equals(UNKNOWN_IP)) {
                TimedAddress address = new TimedAddress(userAddress.getHostAddress(),
                         System.currentTimeMillis());
                subId.address(address);
            } else if (userDn != null) {
                subId.dn(userDn);
            } else {
                errorLog.println ("Unable to get subscriber info, userIp = " + userAddress +
                        ", userDn = " + userDn + ". QTP will not be used.");
                return;
            }
            
            Subscriber subscriber = null;
            // Any failure to resolve the subscriber, for example after a logout, is logged only at
            // debug level and queues nothing.
            try {
                subscriber = lookupSaeAccess().getSubscriber(subId);
                // One job per event; the queue skips a job equal to one already waiting.
                QosProfileTrackingJob qtpJob = new QosProfileTrackingJob(subscriber,this);
                
                QosProfileTrackingJobQueue.enqueue(qtpJob);
                
            } catch(Exception ex) {
                if (debugLog.isActive()) {
                    debugLog.println("Unable to get subscriber info, possibly user had logged out. " + ex);
                }
            }
        }
    }

    /**
     * These are set by init and read by jobs through the getters; subSelect and serviceSelect stay
     * null until init succeeds.
     */
    private String defaultQosProfile;
    private String separator;
    private String[] attribs;
    private String filter;
    private int workerThreadCount;
    private String qosPrefix;
	private Select subSelect;
	private Select serviceSelect;
	private String hiddenService;
	private String qosParameter;
	/**
	 * Set only in initState, to an empty array, and passed to each subscriber read.
	 */
	private String[] userAttributes;
	
	
    public String getDefQosProfile() {
		return defaultQosProfile;
	}
    
	public String getSeparator() {
			return separator;
		}

	public String []getAttribs() {
			return attribs;
	}

	public String getFilter() {
			return filter;
	}
	public String getQosPrefix() {
			return qosPrefix;
	}

	public Select getServiceSelect() {
			return serviceSelect;
	}
	
	public Select getSubSelect() {
			return subSelect;
	}
	
	public String[] getUserAttributes() {
		return userAttributes;
	}

	/**
	 * @return Returns the hiddenService.
	 */
	public String getHiddenService() {
		return hiddenService;
	}
	
	/**
	 * @return Returns the QoS Parameter name to use in substitution
	 */
	public String getQosParameter() {
		return qosParameter;
	}
	
	public String getPluginName() {
		return pluginName;
	}
	 
    /**
     * Runs from the constructor so the log writers and the one-slot attribs array exist before
     * init fills them.
     */
    private final void initState() {
        errorLog = LogWriter.getLogWriter("QTPEventListener", (byte) 50); 
        warnLog = LogWriter.getLogWriter("QTPEventListener", (byte) 20); 
        debugLog = LogWriter.getLogWriter("QTPEventListener", (byte) 10);
        attribs = new String[1];
        defaultQosProfile = null;
        userAttributes = new String[0];
        subSelect = null;
        serviceSelect = null;
    }
    public QosProfileTrackingPluginEventListener() {
        this.initState();
    }
    /**
     * Interim events are ignored.
     */
    public void trackingInterim(InterimTrackingPluginEvent event) {
    }

    /**
     * User start and stop events are accepted but cause no work.
     */
    private final void handleUserEvent(TrackingPluginEvent event, int type) {}
    
    /**
     * Stop events are dispatched like start events, so a service stop also queues a job and the
     * profile is recomputed after the set of services changes.
     */
    public void trackingStop(StopTrackingPluginEvent event) {
        if (event instanceof StopUserTrackingPluginEvent) {
            handleUserEvent(event, STOP_USER_EVENT);
        }
        
        if (event instanceof StopServiceTrackingPluginEvent) {
            handleServiceEvent(event, STOP_SERVICE_EVENT);
        }
    }
}

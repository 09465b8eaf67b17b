package net.jalnero.smgt.sae.plugin;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import java.util.TimerTask;

import net.jalnero.smgt.lib.util.TimerJob;
import net.jalnero.smgt.sae.Main;
import net.jalnero.smgt.sae.router.RouterRegistry;
import net.jalnero.smgt.sae.sspPlugin.NameValue;
import net.jalnero.smgt.sae.sspPlugin.PluginContext;
import net.jalnero.smgt.sae.sspPlugin.PluginEventType;
import net.jalnero.smgt.sae.sspPlugin.PluginInterface;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfaceHelper;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPlugin;
import net.jalnero.smgt.sae.sspPlugin.StateSyncPluginHelper;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfo;
import net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterface;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterfaceHelper;

import org.omg.CORBA.ORB;

/**
 * Represents a plugin running external to the SAE.
 * Forwards all invocations of 'PluginEventListener' methods to the
 * external plugin.
 */
public class RemotePlugin extends ResendablePlugin implements
    TrackingPluginEventListener,
    AuthPluginEventListener,
    SyncPluginEventListener
{
	/**
	 * Named flags passed to the queues with restart and restartComplete entries.
	 */
	private static final boolean ALWAYS_ON = true;
	private static final boolean ALWAYS_OFF = false;

	/** A tracking <em>START</em> event */
    private static final int START_EVENT = 0;
    
	/** A tracking <em>STOP</em> event */
    private static final int STOP_EVENT = 1;
    
	/** A tracking <em>INTERIM</em> event */
    private static final int INTERIM_EVENT = 2;
    
    /**
     * Default keepalive and ping interval, in seconds.
     */
    private static final long DEFAULT_KEEP_ALIVE_SECONDS = 60;
    
    /** Keepalive time in milliseconds */
    private static long keepAliveTime = DEFAULT_KEEP_ALIVE_SECONDS * 1000;

    /** References the remote plugin object implementation in external SSP plugin */
    protected PluginInterface remoteInterface;
    
    /**
     * Passed along with every call to the remote plugin.
     */
    protected PluginContext pluginContext;
    
    /** ORB */
    protected ORB orb;

    /**
     * The configured reference string, possibly a comma-separated list; objectRefs holds its
     * parts.
     */
    private String objectRef;

    /** Multiple object references may be supplied */
    private String[] objectRefs;
    
    /** Remote plugin is sync-aware */
    private boolean syncCapable;
    
    /** <code>null</code> if Sync is not enabled */
    private StateSyncPlugin stateSyncPlugin;
    
    /** Applies only to stateSync-aware remote plugins */
    protected MemFailQueue memFailQueue;
    
    private TimerTask pingTimer;
    
    private PingJob pingJob;

    private TimerTask readyToSyncTimer;

    private ReadyToSyncJob readyToSyncJob;

    /** May be <code>null</code> */
    private String syncStateNames[];
    
    /** Servicing sync requests is one of the configuration options.
     * Turned on as well when the remote plugin turns out to be a
     * StateSyncPlugin. */
    private boolean stateSyncEnabled;
    
    /** Batch of sync events; only set between startEventBatch
     * and syncDone. */
    private EventBatch eventBatch;

    /**
     * Returns the string reference that the plugin was initialized with.
     * @return the string reference
     */
    String getObjectRef()
    {
        return objectRef;
    }


    /**
     * Initializes the remote plugin.
     * @param name Name of the plugin.
     * @param props Configuration properties of the plugin.
     * @return A PluginEventListener to be used by the plugin system.
     */
    public PluginEventListener init(
    		final String name,
    		final Properties props)
    {
        // Recomputes TIMEOUT and makes another resolution attempt. A failed attempt is not
        // reported, and the plugin is returned either way.
        TIMEOUT = initTimeout();
        resolveRemoteInterface();
        return this;
    }

    /**
     * Deallocates resources used by the plugin.
     */
    public void shutdown()
    {
        if (failQueue != null) {
        	failQueue.stopTimer();
        }
        
        // Both cancellations are null-safe, so shutdown works even when no timer was ever
        // scheduled.
        cancelPingTimer();
        cancelReadyToSyncTimer();
    }

    private synchronized final boolean resolveRemoteInterface() {
    	if (objectRefs == null) {
    		// No object references configured
    	} else {
			// Marks the start of each resolution attempt. Callers compare it with TIMEOUT so that
			// they do not try to reconnect more than once per interval.
			lastRetryTime = System.currentTimeMillis();
	        remoteInterface = null;
	        int i = 0;
	        // References are tried in configured order. The first one that narrows to a non-null
	        // PluginInterface wins and the rest are not contacted.
	        while (i < objectRefs.length && remoteInterface == null) {
		        try {
		        	remoteInterface = PluginInterfaceHelper.narrow(
		        			applyOrbPolicy(orb.string_to_object(objectRefs[i])));
		        	if (remoteInterface == null) {
		        		if (debugLog.isActive()) {
				            debugLog.println(
				            		"Failed to establish remote reference to " +
				            		objectRefs[i] +
				            		" could not resolve");
		        		}
						// The failQueue is created only on the first failure and never for
						// state-sync plugins, which queue through memFailQueue instead.
						final boolean r;
						if (stateSyncEnabled) {
							r = false;
						} else if (failQueue != null) {
							r = false;
						} else {
							r = true;
						}
						if (r) {
							failQueue = new FailQueue(this);
						}
		            } else {
		            	// If state sync was configured, the reference must also narrow to
		            	// StateSyncPlugin, otherwise the plugin counts as not sync-capable. If it
		            	// was not configured, SyncPluginInterface is probed, and a reference that
		            	// is also a StateSyncPlugin turns stateSyncEnabled on. Outside initFields
		            	// this class never turns that flag off, so later resolutions keep treating
		            	// the plugin as state-sync.
		            	syncCapable = stateSyncEnabled;
		            	stateSyncPlugin = null;
		            	if (syncCapable) {
		            		try {
		            			stateSyncPlugin = StateSyncPluginHelper.narrow(remoteInterface);
		            		} catch (Exception xx) {
		            			// Doesn't implement the class
		            			syncCapable = false;
		            		}
		            	} else {
		            		try {
		            			SyncPluginInterfaceHelper.narrow(remoteInterface);
		            			syncCapable = true;
				            	try {
				            		stateSyncPlugin = StateSyncPluginHelper.narrow(remoteInterface);
				            		stateSyncEnabled = true;
				            	} catch (Exception xx) {
				            		// Not a StateSyncPlugin
				            	}
		            		} catch (Exception xx) {
		            			// Doesn't implement the class
		            			syncCapable = false;
		            		}
		            	}
		            }
		        } catch (Exception x) {
		            if (debugLog.isActive()) {
			            debugLog.println(
			            		"Failed to establish remote reference to " +
			            		objectRefs[i] + " due to " + x);
		            }
					final boolean r;
					if (stateSyncEnabled) {
						r = false;
					} else if (failQueue != null) {
						r = false;
					} else {
						r = true;
					}
					if (r) {
						failQueue = new FailQueue(this);
					}
		        }
		        i++;
	        }
	        // After the loop the queues are brought in line with the plugin kind. A state-sync
	        // plugin uses only memFailQueue, so any failQueue is stopped and dropped. If that
	        // failQueue still held entries, memFailQueue is paused and disabled and a resync is
	        // requested at once.
	        if (stateSyncEnabled) {
				if (memFailQueue == null) {
	        		memFailQueue = new MemFailQueue(this);
				}
	        	if (failQueue != null) {
					final boolean hadEntries = !failQueue.isEmpty();
		        	failQueue.stopTimer();
					failQueue = null;
					if (hadEntries) {
						memFailQueue.setPaused(true);
						memFailQueue.setEnabled(false);
						scheduleReadyToSync(0);
					}
	        	}
	        } else if (syncCapable) {
	        	// A plain sync plugin needs a failQueue. An existing memFailQueue means this
	        	// plugin was earlier resolved as a StateSyncPlugin. That change is refused by
	        	// leaving the reference null, so callers treat the plugin as unreachable.
	        	if (failQueue == null) {
	        		if (memFailQueue != null) {
	        			errorLog.println("Remote reference to plugin " + name
	        					+ " and objectRef=" + objectRef
	        					+ " changed from StateSyncPlugin to SyncPlugin. Will ignore it.");
	        			remoteInterface = null;
	        		} else {
	        			failQueue = new FailQueue(this);
	        		}
	        	}
	        } else {
	        	// For a plugin that is neither kind, the failQueue exists only while unreachable
	        	// and is stopped once a reference resolves.
	        	if (remoteInterface != null && failQueue != null) {
		        	failQueue.stopTimer();
	        		failQueue = null;
	        	}
			}
    	}
        // With no configured references nothing above runs, and this only reports the current
        // reference, which is left untouched.
        return remoteInterface != null;
    }

	/**
	 * Applies a vendor-specific policy override to the object reference
	 * when the ooc ORB is in use.
	 * 
	 * @param object
	 *            the object, on which to apply the new policies
	 * @return new object flavor, sporting the new policy
	 * 
	 * @throws org.omg.CORBA.PolicyError
	 */
	private final org.omg.CORBA.Object applyOrbPolicy(final org.omg.CORBA.Object object)
		throws org.omg.CORBA.PolicyError
	{
		// The override is added only when the ORBClass system property names the ooc ORB. For any
		// other ORB, and for a null reference, the argument is returned as is. The policy type and
		// the value 10000 are passed through unchanged. _set_policy_override returns a new
		// reference rather than changing the given one.
		org.omg.CORBA.Object ret = object;
	    if (ret != null) {
	    	int iUseOocPolicy = 0;
	    	if ("com.ooc.CORBA.ORB".equals(Main.theSystemProperties.
	        		getProperty("org.omg.CORBA.ORBClass"))) {

	    		/*
	    		 * ooc vendor-specific policy type
	    		 */
	    		int iOocVendorSpecificSticker = 1330577413;

	        	iUseOocPolicy = iOocVendorSpecificSticker /* for ooc */;
	    	}

	    	if (iUseOocPolicy != 0) {
	            final org.omg.CORBA.Any keep_alive_parameter_seconds =
	            	orb.create_any();
	            keep_alive_parameter_seconds.insert_ulong(10000);
	            final org.omg.CORBA.Policy [] policyFlavors = {
	            	orb.create_policy(iUseOocPolicy, keep_alive_parameter_seconds)
	            } ;
	            ret = ret._set_policy_override(policyFlavors,
	            		org.omg.CORBA.SetOverrideType.ADD_OVERRIDE);
	    	}
	    }
	    return ret;
	}

    /**
     * Performs authorization, forwarding the request to the remote plugin.
     * @param event The event to authorize
     */
    @Override
	public void authorize(final AuthPluginEvent event)
    {
    	if (debugLog.isActive()) {
            debugLog.println("remoteAuthorize(" + event + ')');
    	}
    	PluginEventType type = PluginEventType.PE_no_event;
        final List<NameValue> args = getArgs(event);
        if (event instanceof UserAuthPluginEvent) {
        	type = PluginEventType.PE_AUTH_USER;
        } else if (event instanceof ServiceAuthPluginEvent) {
        	type = PluginEventType.PE_AUTH_SERVICE;
        } else if (event instanceof SubscriptionAuthPluginEvent) {
        	type = PluginEventType.PE_AUTH_SUBSCRIPTION;
        } else if (event instanceof DhcpAuthPluginEvent) {
        	type = PluginEventType.PE_AUTH_DHCP;
		} else {
			errorLog.println("`authorize' received wrong event: " + event);
			return;
		}
        // Two calls are allowed when a reference already exists. If the first call fails and the
        // reference resolves again, the loop runs once more. After a fresh resolution just below,
        // only one call is made. The test uses the value before the decrement, so after a first
        // failure attempt is 1 when two calls were allowed.
        int attempt = 2;
        // While unreachable, the request is answered without contacting the plugin until TIMEOUT
        // ms have passed since the last attempt. Only then is one reconnection tried.
        if (remoteInterface == null) {
        	// Check if we're not in the retry interval
            if (System.currentTimeMillis() - lastRetryTime < TIMEOUT) {
                errorLog.println("Plugin(" + name + ") not initialized");
                event.denyAuthorization("Service Unavailable");
                return;
            }
            // Retry one time
            if (!resolveRemoteInterface()) {
                errorLog.println("Plugin(" + name + ") not initialized");
                event.denyAuthorization("Service Unavailable");
                return;
            }
            attempt = 1;
        }
        final NameValue[] arg = new NameValue[args.size()];
        args.toArray(arg);
        while (attempt-- != 0) {
            try {
                final NameValue[] returned =
                	remoteInterface.authorize(type, pluginContext, arg);
                // Process results
                for (int i = 0; i < returned.length; ++i) {
                    try {
                    	String pref = "";
                    	// Only names listed in pluginSetters are applied. The setter is looked up
                    	// by name on the event's runtime class, so an event class without it ends
                    	// in the NoSuchMethodException branch.
                    	if (pluginSetters.containsKey(returned[i].name)) {
                            final String setterName =
                            	(String)pluginSetters.get(returned[i].name);
                            final Class<? extends PluginEvent> cl =
                            	event.getClass();
                            // The discriminator gives the IDL type of the value, which picks the
                            // setter's parameter type. 0 is an IDL long read as a Java int, 1 a
                            // long long read as a Java long, 2 a string, 3 an octet sequence read
                            // as byte[]. Any other value is reported by the catch below, and the
                            // remaining attributes are still applied.
                            switch (returned[i].value.discriminator().value()) {
                            case 0: // long
                        		{
                        			final Method m = cl.getMethod(
                        					setterName,
                                            new Class[] { int.class });
                        			final int val = returned[i].value.longVal();
                        			m.invoke(event, new Object[] {
                        							new Integer(val)
                        					});
                        		}
                        		break;
                            case 1: // long long
                        		{
                        			final Method m = cl.getMethod(
                        					setterName,
                   							new Class[] { long.class });
                        			final long val =
                        				returned[i].value.longLongVal();
                        			m.invoke(event, new Object[] {
                        							new Long(val)
                        					});
                        		}
                            	break;
                            case 2: // string
                        		{
                        			final Method m = cl.getMethod(
                       						setterName,
                       	                    new Class[] { String.class });
                        			final String val =
                        				returned[i].value.stringVal();
                        			m.invoke(event, new Object[] { val });
                        		}
                            	break;
                            case 3: // octet sequence
                        		{
                        			final Method m = cl.getMethod(
                        					setterName,
                   							new Class[] { byte[].class });
                        			final byte[] val =
                        				returned[i].value.opaqueVal();
                        			m.invoke(event, new Object[] { val });
                        		}
                            	break;
                            default:
                                throw new IllegalArgumentException(
                                		"Unsupported attribute type " +
                                		returned[i].value.discriminator());
                            }
                    	} else {
                    		debugLog.println(
                    				"Plugin returned attribute, which can not "
                    				+ "be set in the current context: " + pref + '('
                    				+ returned[i].name.value()
                    				+ ") " + event);
                    	}
                    } catch (NoSuchMethodException x) {
                		debugLog.println(
                				"Plugin returned attribute, which can not "
                				+ "be set: " + returned[i].name.value() + ' ' + event);
                    } catch (Exception x)
                    {
                        x.printStackTrace();
                        errorLog.println(
                        		"Problem converting returned attribute: ["
                				+ x + ']');
                    }
                } // for
                // No exception so break out of outer loop
                break;
            }
            catch (AuthorizationDenied x) {
            	// A denial ends the call without a retry and passes the plugin's message on to the
            	// event.
            	infoLog.println(
                		"Plugin: [" + name + "] denied authorization: "
                		+ x.message);
                event.denyAuthorization(x.message);
                break;
            }
            catch (AuthorizationDeniedW x) {
            	infoLog.println(
                		"Plugin: [" + name + "] denied authorization: "
                		+ x.message);
                event.denyAuthorization(x.message);
                break;
            }
            catch (MethodNotImplemented x)
            {
                errorLog.println(
                		"Wrong plugin type called (" + x + ')');
                break;
            }
            catch (OutOfSync x)
            {
            	// An out-of-sync plugin is not retried; a resync is requested and the request is
            	// denied.
            	scheduleImmediateSync();
                event.denyAuthorization("Plugin out of "
                		+ "sync");
                break;
            }
            catch (Exception x)
            {
                errorLog.println(
                		"Plugin(" + name + ") communication problem: " + x);
                // After a failed call the reference is resolved again, and if a call remains it is
                // repeated. Otherwise the plugin is disconnected, the request denied and the retry
                // interval restarted from now.
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                    disconnect();
                    event.denyAuthorization("Service Unavailable");
                    lastRetryTime = System.currentTimeMillis();
                    remoteInterface = null;
                    break;
                }
            }
        }
        return;
    }

    /**
     * Start the tracking subscription
     * @param event The start tracking event.
     */
    @Override
	public void trackingStart(final StartTrackingPluginEvent event)
    {
    	if (debugLog.isActive()) {
            debugLog.println("trackingStart(" + event + ')');
    	}
        dispatchTracking(event, START_EVENT);
    }
    
    /**
     * Stop the tracking subscription
     * @param event The stop tracking event.
     */
    @Override
	public void trackingStop(final StopTrackingPluginEvent event)
    {
    	if (debugLog.isActive()) {
            debugLog.println("trackingStop(" + event + ')');
    	}
        dispatchTracking(event, STOP_EVENT);
    }
    
    /**
     * Interim tracking event
     * @param event The interim tracking event. 
     */
    @Override
	public void trackingInterim(final InterimTrackingPluginEvent event)
    {
    	if (debugLog.isActive()) {
            debugLog.println("trackingInterim(" + event + ')');
    	}
        dispatchTracking(event, INTERIM_EVENT);
    }
    

    private final void dispatchTracking(
    		final TrackingPluginEvent event,
    		final int kind) 
    {
    	PluginEventType type = PluginEventType.PE_no_event;
        final List<NameValue> args = getArgs(event);
		final SubscriptionInfo info = new SubscriptionInfo();
		final SubscriptionInfoHolder infoHolder =
	    	new SubscriptionInfoHolder(info); 
		switch (kind) {
		case START_EVENT:
	        if (event instanceof StartUserTrackingPluginEvent) {
	        	type = PluginEventType.PE_START_USER;
	        } else if (event instanceof StartServiceTrackingPluginEvent) {
	        	type = PluginEventType.PE_START_SERVICE;
	        } else if (event instanceof StartInterfaceTrackingPluginEvent) {
	        	type = PluginEventType.PE_START_INTERFACE;
	        }
	        break;
		case STOP_EVENT:
	        if (event instanceof StopUserTrackingPluginEvent) {
	        	type = PluginEventType.PE_STOP_USER;
	        } else if (event instanceof StopServiceTrackingPluginEvent) {
	        	type = PluginEventType.PE_STOP_SERVICE;
	        } else if (event instanceof StopInterfaceTrackingPluginEvent) {
	        	type = PluginEventType.PE_STOP_INTERFACE;
	        }
	        break;
		case INTERIM_EVENT:
	        if (event instanceof InterimUserTrackingPluginEvent) {
	        	type = PluginEventType.PE_INTERIM_USER;
	        } else if (event instanceof InterimServiceTrackingPluginEvent) {
	        	type = PluginEventType.PE_INTERIM_SERVICE;
	        } else if (event instanceof InterimInterfaceTrackingPluginEvent) {
	        	type = PluginEventType.PE_INTERIM_INTERFACE;
	        }
	        break;
		default:
			break;
		}
        if (type == PluginEventType.PE_no_event) {
			errorLog.println("`track' received wrong event: " + event);
			return;
		}
		
		// The holder is in/out, and the plugin may change both values. The originals are kept so
		// the session timeout is only ever reduced, or set when it was -1. The interim time
		// follows any change. For example, a session timeout of 3600 answered with 7200 stays
		// 3600.
		final int oldSessionTimeout =
			infoHolder.value.sessionTimeout =
				event.getSessionTimeout();
		final int oldInterimTime =
			infoHolder.value.interimTime =
				event.getInterimTime();

		int attempt = 2;
        final NameValue[] arg = new NameValue[args.size()];
        args.toArray(arg);
        // While the state-sync queue is paused, or the failQueue still holds entries, new events
        // go behind the queued ones so the plugin sees them in order. Interim events are never
        // queued and are dropped here. The check and the enqueue run under the queue's lock.
        if (stateSyncPlugin != null) {
        	synchronized (memFailQueue) {
            	if (memFailQueue.isPaused()) {
    				// Blocking event into the queue
            		if (kind != INTERIM_EVENT) {
			        	memFailQueue.enqueueEvent(type, arg, infoHolder);
            		}
					return;
            	}
    		}
        } else if (failQueue != null) {
    		// Not a stateSync plugin
			synchronized(failQueue) {
	        	if (!failQueue.isEmpty()) {
					// This is a regular QUEUED-event
	        		if (kind != INTERIM_EVENT) {
			        	failQueue.storeEvent(type, arg, infoHolder);
	        		}
					return;
	        	}
	    	}
        }
        // Here the plugin is unreachable and either inside the retry interval or failing to
        // reconnect. A state-sync plugin pauses its queue and schedules a resync after
        // keepAliveTime. Otherwise the event is kept only if a failQueue exists.
        if (remoteInterface == null) {
            if (System.currentTimeMillis() - lastRetryTime < TIMEOUT
            		|| !resolveRemoteInterface()) {
            	if (stateSyncPlugin != null) {
            		memFailQueue.setPaused(true);
            		scheduleReadyToSyncDefault();
            		if (kind != INTERIM_EVENT) {
		            	memFailQueue.enqueueEvent(type, arg, infoHolder);
            		}
            	} else if (kind != INTERIM_EVENT && failQueue != null) {
	            	failQueue.storeEvent(type, arg, infoHolder);
            	}
            	return;
            }
            attempt = 1;
        }
        // Start time of the latest call, used only to log how long a failing call took.
        long ts = 0;
        while (attempt-- != 0) {
            try {
                ts = System.currentTimeMillis();
                remoteInterface.track(type, pluginContext, arg, infoHolder);
                // Each successful call restarts the keepalive ping, so it fires keepAliveTime
                // after the last delivered event.
                schedulePingJob();
                if (infoHolder.value.sessionTimeout < oldSessionTimeout
                	|| oldSessionTimeout == -1) {
                	// Value reduced or timeout event enabled
                	event.setSessionTimeout(infoHolder.value.sessionTimeout);
                }
                if (infoHolder.value.interimTime != oldInterimTime
                    	|| oldInterimTime == -1) {
                    	// Value changed or interim event enabled
                    	event.setInterimTime(infoHolder.value.interimTime);
                    }
                break;
            }
            catch (MethodNotImplemented x)
            {
                errorLog.println("Wrong plugin type called (" + x + ')');
                break;
            }
            catch (OutOfSync x) {
            	// The event is neither retried nor queued here.
            	scheduleImmediateSync();
            	// We should *NOT* retry in this case!
                break;
            }
            catch (Exception x)
            {
                errorLog.println(
                		"Plugin(" + name
                		+ ") communication problem (originally sent "
                		+ (System.currentTimeMillis() - ts)
                		+ " ms):" + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                	// On final failure, non-interim events are queued for resending, as in the
                	// unreachable case above.
                	lastRetryTime = System.currentTimeMillis();
                	disconnect();
                	if (stateSyncPlugin != null) {
                		if (kind != INTERIM_EVENT) {
	                		memFailQueue.enqueueEvent(type, arg, infoHolder);
                		}
                	} else if (kind != INTERIM_EVENT && failQueue != null) {
	                	failQueue.storeEvent(type, arg, infoHolder);
                	}
                	remoteInterface = null;
                    break;
                }
            }
        }
    }

    /**
     * Forwards an event from the processing on the MessageQueue.
     * @param type Actual PluginEvent
     * @param args Args from the plugin event
     * @param infoHolder SubscriptionInfo Holder. Will be updated with the
     * 		actual plugin subscription info
     * @return <code>true</code> when processing is complete
     * 			<code>false</code> upon processing failure. Do not remove
     * 			the job from the queue in this case!
     */
    public boolean resendTrackingEvent(
    		final PluginEventType type,
    		final NameValue[] args,
    		final SubscriptionInfoHolder infoHolder)
    {
    	// Resends ignore the retry interval and try to reconnect at once. A false return leaves
    	// the job queued. MethodNotImplemented returns true, which drops the job, because
    	// resending it cannot succeed. Unlike the direct paths, a failure here does not call
    	// disconnect.
    	int attempt = 2;
        if (remoteInterface == null) {
            if (resolveRemoteInterface()) {
                attempt = 1;
            } else {
                return false;
            }
        }
        while (attempt-- != 0) {
            try {
                remoteInterface.track(type, pluginContext, args, infoHolder);
                return true;
            }
            catch (MethodNotImplemented x)
            {
                errorLog.println(
                		"Wrong plugin type called (" + x + ')');
                return true;
            }
            catch (Exception x)
            {
                errorLog.println("Plugin(" + name + ") communication problem: " + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                	lastRetryTime = System.currentTimeMillis();
                	remoteInterface = null;
                    break;
                }
            }
        }
        return false;
    }

    // SyncPluginEventListener implementation
    
    /**
     * Start subscription synchronization process
     * @param sessionId Application-defined session ID
     */
    public void restart (final String sessionId) {
    	if (!isSyncPlugin()) {
    		// No implementation is provided here
    		return;
    	}
        // A restart is queued behind pending entries just like tracking events. memFailQueue and
        // failQueue both get both flags off.
        if (stateSyncPlugin != null) {
        	synchronized (memFailQueue) {
        		if (memFailQueue.isPaused()) {
        			memFailQueue.enqueueRestart(sessionId, ALWAYS_OFF, ALWAYS_OFF);
        			return;
        		}
    		}
        } else if (failQueue != null) {
			synchronized(failQueue) {
	        	if (!failQueue.isEmpty()) {
	            	failQueue.storeEvent(sessionId, ALWAYS_OFF, ALWAYS_OFF);
					return;
	        	}
	    	}
        }
    	int attempt = 2;
        if (remoteInterface == null) {
        	// Check if we're not in the retry interval
            if (System.currentTimeMillis() - lastRetryTime < TIMEOUT) {
                return;
            }
            // Retry one time
            if (resolveRemoteInterface()) {
                attempt = 1;
            } else {
            	return;
            }
        }
        
        final SyncPluginInterface spi;
        try {
        	// A reference that does not narrow to SyncPluginInterface turns the call into a no-op.
        	spi = SyncPluginInterfaceHelper.narrow(remoteInterface);
        } catch (Exception x) {
			// Bad syncPlugin implementation -- silently ignore
			return;
        }
        while (attempt-- != 0)
        {
            try {
            	spi.restart(sessionId);
                break;
            }
            catch (Exception x)
            {
                errorLog.println(
                		"Plugin(" + name + ") communication problem: " + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                    disconnect();
                	lastRetryTime = System.currentTimeMillis();
                    remoteInterface = null;
                    break;
                }
            }
        }
    }

    /**
     * Mark end of subscription synchronization process.
     * 
     * @param sessionId Session ID (or message ID) that will be forwarded to
     *                  the plugin implementation
     * @param allGood Flag indicating all subscriptions were delivered to plugin.
     *                False indicates at least one record was discarded.
     */
    public void restartComplete (final String sessionId,
    	final boolean allGood) {
    	if (!isSyncPlugin()) {
    		// No implementation is provided here
    		return;
    	}
        // restartComplete is queued with ALWAYS_ON and allGood, both in memFailQueue and in
        // failQueue.
        if (stateSyncPlugin != null) {
        	synchronized (memFailQueue) {
        		if (memFailQueue.isPaused()) {
        			memFailQueue.enqueueRestart(sessionId,
        					ALWAYS_ON, allGood);
        			return;
        		}
    		}
        } else if (failQueue != null) {
			synchronized(failQueue) {
	        	if (!failQueue.isEmpty()) {
	            	failQueue.storeEvent(sessionId, ALWAYS_ON, allGood);
					return;
	        	}
	    	}
        }
    	int attempt = 2;
        if (remoteInterface == null) {
        	// Check if we're not in the retry interval
            if (System.currentTimeMillis() - lastRetryTime < TIMEOUT) {
                return;
            }
            // Retry one time
            if (resolveRemoteInterface()) {
                attempt = 1;
            } else {
            	return;
            }
        }
        
        final SyncPluginInterface spi;
        try {
        	spi = SyncPluginInterfaceHelper.narrow(remoteInterface);
        } catch (Exception x) {
			// Bad syncPlugin implementation -- silently ignore
			return;
        }
        while (attempt-- != 0)
        {
            try {
            	spi
                    .restartComplete(sessionId, allGood);
                break;
            }
            catch (OutOfSync x)
            {
            	scheduleImmediateSync();
                break;
            }
            catch (Exception x)
            {
                errorLog.println(
                		"Plugin(" + name + ") communication problem: " + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                    disconnect();
                	lastRetryTime = System.currentTimeMillis();
                    remoteInterface = null;
                    break;
                }
            }
        }
    }

    /**
     * Resend synchronization end marker.
     * 
     * @param sessionId Session ID (or message ID) that will be forwarded to
     *                  the plugin implementation
     * @param allGood Flag indicating all subscriptions were delivered to plugin.
     *                False indicates at least one record was discarded.
     * @return <code>true</code> if event was processed, <code>false</code> otherwise.
     */
    public boolean resendRestartComplete (
    		final String sessionId,
    		final boolean allGood)
    {
    	int attempt = 2;
        if (remoteInterface == null) {
            if (resolveRemoteInterface()) {
                attempt = 1;
            } else {
                return false;
            }
        }
        
        final SyncPluginInterface spi;
        try {
        	// Returning true drops the queued marker, since a reference that is not a
        	// SyncPluginInterface never accepts it.
        	spi = SyncPluginInterfaceHelper.narrow(remoteInterface);
        } catch (Exception x) {
			// Unknown. Discard the piece
			return true;
        }
        while (attempt-- != 0) {
            try {
            	spi
                    .restartComplete(sessionId, allGood);
            	return true;
            }
            catch (Exception x)
            {
                errorLog.println(
                		"Plugin(" + name + ") communication problem: " + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                	lastRetryTime = System.currentTimeMillis();
                	remoteInterface = null;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Resend synchronization start marker.
     * 
     * @param sessionId Session ID (or message ID) that will be forwarded to
     *                  the plugin implementation
     * @return <code>true</code> if event was processed, <code>false</code> otherwise.
     */
    public boolean resendRestart (final String sessionId) {
    	int attempt = 2;
        if (remoteInterface == null) {
            if (resolveRemoteInterface()) {
                attempt = 1;
            } else {
                return false;
            }
        }
        
        final SyncPluginInterface spi;
        try {
        	// Returning true drops the queued marker, since a reference that is not a
        	// SyncPluginInterface never accepts it.
        	spi = SyncPluginInterfaceHelper.narrow(remoteInterface);
        } catch (Exception x) {
			// Unknown. Discard the piece
			return true;
        }
        while (attempt-- != 0) {
            try {
            	spi.restart (sessionId);
            	return true;
            } catch (Exception x) {
                errorLog.println(
                		"Plugin(" + name + ") communication problem: " + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                	lastRetryTime = System.currentTimeMillis();
                	remoteInterface = null;
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Suspend processing until synchronization is complete.
     * @param failureReason Reason for plugin failure
     */
    public void stop (final String failureReason)
    {
    	if (!isSyncPlugin()) {
    		// No implementation is provided here
    		return;
    	}
    	int attempt = 2;
        // Pausing and disabling happen before the retry-interval check, so they take effect even
        // when no reconnection is tried.
        if (remoteInterface == null) {
        	// Pause and disable the queue while disconnected
        	if (memFailQueue != null) {
        		memFailQueue.setPaused(true);
        		memFailQueue.setEnabled(false);
        	}
        	// Check if we're not in the retry interval
            if (System.currentTimeMillis() - lastRetryTime < TIMEOUT) {
                return;
            }
            // Retry one time
            if (resolveRemoteInterface()) {
                attempt = 1;
            } else {
            	return;
            }
        }
        
        final SyncPluginInterface spi;
        try {
        	spi = SyncPluginInterfaceHelper.narrow(remoteInterface);
        } catch (Exception x) {
			// Bad syncPlugin implementation -- silently ignore
			return;
        }
        while (attempt-- != 0)
        {
            try {
            	spi.stop(failureReason);
                break;
            }
            catch (Exception x)
            {
                errorLog.println(
                		"Plugin(" + name + ") communication problem: " + x);
                if (attempt != 0 && resolveRemoteInterface()) {
                    // Second iteration through the loop -- retry
                }
                else {
                    disconnect();
                    lastRetryTime = System.currentTimeMillis();
                	remoteInterface = null;
                    break;
                }
            }
        }
    }

	public boolean isSyncPlugin()
	{
		// Reflects the last successful resolution; a failed resolution leaves it unchanged.
		return syncCapable;
	}

	synchronized void addSyncEvent(final StartTrackingPluginEvent event)
		throws SynchronizationFailed
	{
		// Events arriving without an open batch, before startEventBatch or after syncDone, are
		// dropped.
		if (eventBatch == null) {
			debugLog.println(
					"addSyncEvent (" + event
					+ ") called with active EventBatch");
			return;
		}
		eventBatch.enqueue(event);
	}

	/**
	 * Replaces any open batch; events queued in an earlier batch are not flushed here.
	 */
	synchronized void startEventBatch(final int sessionId) {
		eventBatch = new EventBatch(this, sessionId);
	}

	synchronized void syncDone(final String[] state)
		throws SynchronizationFailed
	{
		// Order matters: the batch is flushed first, then the queued events are resent behind it.
		// If resending fails the plugin is disconnected, which schedules another resync.
		// syncComplete is sent only when this sync had a batch. Any exception also disconnects and
		// is rethrown as SynchronizationFailed.
		try {
			if (eventBatch != null) {
				eventBatch.flush ();
			}
			// memFailQueue is dereferenced without a check, so this requires a state-sync plugin.
			if (!memFailQueue.resendQueued()) {
				// Make sure it gets synced again
				disconnect();
			} else {
				// Call the callback with the changed state
				if (eventBatch != null) {
					stateSyncPlugin.syncComplete(state);
				}
				schedulePingJob();
			}
		} catch (Exception x) {
			disconnect();
			infoLog.println(
				"SyncDone for plug-in " + name +
					" failed");
			if (debugLog.isActive()) {
				debugLog.println(
					"syncDone(" + name + ')',
						x);
			}
			throw new SynchronizationFailed(x.getMessage());
		} finally {
			// Runs on every path, so the queue's flush always ends and the batch is always closed.
			memFailQueue.endFlush();
			eventBatch = null;
		}
	}

	synchronized void cancelPingTimer() {
		if (pingTimer != null) {
			pingTimer.cancel();
			pingTimer = null;
		};
	}
	
	synchronized void cancelReadyToSyncTimer() {
		if (readyToSyncTimer != null) {
			readyToSyncTimer.cancel();
			readyToSyncTimer = null;
		}
	}
	
	synchronized void schedulePingJob() {
		cancelPingTimer();
		// The ping runs only for a plugin with an unpaused memFailQueue. It also cancels a pending
		// ready-to-sync job, since the connection is in use. Any earlier ping timer is cancelled
		// first in every case, so at most one is pending.
		if (memFailQueue != null && !memFailQueue.isPaused()) {
			cancelReadyToSyncTimer();
			// Still active
			pingTimer =
				new TimerJob(
						PluginManager.getInstance().getExecutor(),
						pingJob);
			Main.getSystemTimer().schedule(pingTimer, keepAliveTime);
		}
	}
	
	synchronized void scheduleReadyToSyncDefault() {
		scheduleReadyToSync(keepAliveTime);
	}
	
	/**
	 * Cancels the ping timer and schedules the ready-to-sync job,
	 * unless one is already scheduled.
	 * 
	 * @param delay - how much delay before the RTS must be issued
	 *	in milliseconds
	 */
	private final synchronized void scheduleReadyToSync(final long delay)
	{
		cancelPingTimer();
		// A pending ready-to-sync job is never replaced or moved. A later request with delay 0
		// does not bring forward one already set for keepAliveTime (for example 60000 ms); only
		// the ping timer is cancelled.
		if (readyToSyncTimer != null) {
			// Do not disturb
			return;
		}
		readyToSyncTimer =
			new TimerJob(
					PluginManager.getInstance().getExecutor(),
					readyToSyncJob);
		Main.getSystemTimer().schedule(readyToSyncTimer, delay);
		debugLog.println("Scheduled RTS at t+" + delay);
	}

	/**
	 * Until this is cleared, scheduleReadyToSync ignores further requests.
	 */
	synchronized void clearReadyToSyncTimer() {
		readyToSyncTimer = null;
	}

	/**
	 * Breaks active connection between this instance of the remote
	 * plugin and the remote server, and schedules a resynchronization.
	 */
	synchronized void disconnect()
	{
		// The queue stays enabled so events keep collecting. disconnectAndFlush differs from this
		// only by disabling it.
		remoteInterface = null;
		if (memFailQueue != null) {
			memFailQueue.setPaused(true);
			// Keep the memFailQueue enabled so that requests keep queuing
			scheduleReadyToSyncDefault();
		}
	}

	synchronized void disconnectAndFlush()
	{
		remoteInterface = null;
		if (memFailQueue != null) {
			memFailQueue.setPaused(true);
            memFailQueue.setEnabled(false);
			scheduleReadyToSyncDefault();
		}
	}

	synchronized void scheduleImmediateSync()
	{
		// Does nothing for plugins without a memFailQueue.
		if (memFailQueue != null) {
			memFailQueue.setPaused(true);
			scheduleReadyToSync(0);
		}
	}

	synchronized StateSyncPlugin getStateSyncPlugin()
	{
		// Reconnects on demand, ignoring the retry interval. Returns null if the plugin is still
		// unreachable or the reference is not a StateSyncPlugin.
		if (remoteInterface == null) {
			resolveRemoteInterface();
			if (remoteInterface == null) {
				return null;
			}
		}
		return stateSyncPlugin;
	}

	static void loadKeepAliveTime(final Properties props) {
		final String keepAliveTimeProp =
			props.getProperty(
					"SyncPlugin.keepAliveTime",
					String.valueOf(DEFAULT_KEEP_ALIVE_SECONDS));
		try {
			// The property is in seconds: "30" gives 30000 ms, and a missing property gives 60000.
			// A value that is not a plain integer, including one with surrounding spaces, also
			// falls back to 60000. The 1000L factor keeps the product in long arithmetic. The
			// value is static and applies to every instance, and timers already scheduled keep
			// their old delay.
			keepAliveTime = Integer.parseInt(keepAliveTimeProp) * 1000L;
		} catch (final NumberFormatException x) {
			// Use default value
			keepAliveTime = DEFAULT_KEEP_ALIVE_SECONDS * 1000;
		}
	}

	void setSyncStateNames(final String[] state) {
		syncStateNames = state;
	}
	
	private final void initFields() {
	    syncCapable = false;
	    stateSyncPlugin = null;
	    pingTimer = null;
		pingJob = new PingJob(this);
		readyToSyncTimer = null;
		readyToSyncJob = new ReadyToSyncJob(this);
		stateSyncEnabled = false;
		eventBatch = null;
	}
	
	/**
	 * Creates new remote plugin instance.
	 * @param name  The plugin name.
	 * @param objectRef Object reference string containing location
	 * 		information for the remote SSP plugin.
	 * @param attrList Comma separated list of allowed PluginEvent attributes.
	 * @param pluginContext Context passed to the remote plugin.
	 * @param orb ORB used to resolve the object references.
	 * @param stateSyncEnabled Whether state synchronization is enabled.
	 */
	public RemotePlugin(
			String name,
			String objectRef,
			String attrList,
			PluginContext pluginContext,
			ORB orb,
			boolean stateSyncEnabled)
	{
		super();
		// Runs first so the ping and ready-to-sync jobs exist before any timer can be scheduled.
		initFields();
    	if (debugLog.isActive()) {
	        debugLog.println("New RemotePlugin(" + objectRef + ')');
    	}
		// These fields must be set before resolveRemoteInterface below, which reads orb,
		// objectRefs and stateSyncEnabled.
		this.pluginContext = pluginContext;
		this.orb = orb;
		this.attrList = attrList;
		this.objectRef = objectRef;
		this.name = name;
		this.stateSyncEnabled = stateSyncEnabled;
		TIMEOUT = initTimeout();
		try {
			if (attrList != null) {
		        parseFilter(attrList);
			} else {
		    	filterAttr = null;
			}
			if (objectRef != null) {
				// Splits on commas with optional surrounding whitespace, so "a , b" gives "a" and
				// "b". If anything here throws, objectRefs stays null and resolveRemoteInterface
				// attempts nothing.
				objectRefs = objectRef.split("\\s*,\\s*");
			}
		} catch (Exception x) {
			errorLog.println(
				"Initialization failed! objectRef=" + objectRef
				+ " [" + x + ']');
			// Means that it will not connect, yet
		}
		
		resolveRemoteInterface();
		
		// Routers already registered: resynchronize right away
		final RouterRegistry routerRegistry = RouterRegistry.getInstance();
		// At this point only a resolved state-sync plugin has a memFailQueue. Every other plugin
		// falls through to schedulePingJob, which then schedules nothing.
		if (routerRegistry != null && !routerRegistry.isEmpty()
				&& memFailQueue != null) {
			memFailQueue.setPaused(true);
			memFailQueue.setEnabled(false);
			scheduleReadyToSync(0);
		} else {
			schedulePingJob();
		}
	}

	/**
	 * Creates new remote plugin instance.
	 * @param pluginContext Context passed to the remote plugin.
	 * @param attrList Comma separated list of allowed PluginEvent attributes.
	 * @param orb ORB used to resolve the object references.
	 */
	protected RemotePlugin(
		final PluginContext pluginContext,
		final String attrList,
		final ORB orb)
	{
		super ();
		initFields();
		// Neither a name nor an object reference is set, and nothing is resolved. objectRefs stays
		// null, so resolveRemoteInterface leaves any reference assigned to this instance
		// untouched.
		this.pluginContext = pluginContext;
		this.orb = orb;
		this.attrList = attrList;
		if (attrList != null) {
	        parseFilter(attrList);
		} else {
	    	filterAttr = null;
		}
	}
}

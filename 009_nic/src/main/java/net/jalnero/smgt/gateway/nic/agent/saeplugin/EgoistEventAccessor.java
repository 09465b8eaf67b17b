package net.jalnero.smgt.gateway.nic.agent.saeplugin;

import java.util.List;
import java.util.Properties;

import net.jalnero.smgt.gateway.nic.agent.ChainedAgentCallback;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.Eventing;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.InMemoryEventing;
import net.jalnero.smgt.gateway.nic.agent.saeplugin.eventing.PersistentEventing;
import net.jalnero.smgt.gateway.nic.host.CorbaORBAccessor;
import net.jalnero.smgt.lib.config.ConfigMgr;
import net.jalnero.smgt.lib.config.ConfigUnavailableException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.lib.redundancy.RedundancyManager;
import net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync;
import net.jalnero.smgt.sae.sspPlugin.SyncPluginInterface;

import org.omg.CORBA.UserException;
import org.omg.PortableServer.POA;

/**
 * An event accessor which creates the eventing system
 * for a plugin agent: either a persistent eventing system,
 * optionally mirrored to a peer plug-in, or an in-memory
 * eventing system for state sync plug-ins.
 */
final class EgoistEventAccessor 
	implements PersistentEventingAccessor, PluginRedundancyFeedback
{
	private static LogWriter debug = 
		  LogWriter.getLogWriter("EgoistEventAccessor",(byte) 10);
	private static LogWriter info = 
		  LogWriter.getLogWriter("EgoistEventAccessor",(byte) 20);
	private static LogWriter error = 
	  	LogWriter.getLogWriter("EgoistEventAccessor",(byte) 50);
	
	private Eventing theEventing;
	private CorbaORBWrapper theORB;
	private NicDataProducer theProducer;
	private SyncPluginInterface theMirror;
	private NicSaeUserPlugin theSaePort;
	private NicSaeUserPlugin theMirrorPort;
	private NicSaeStateSyncUserPlugin theSaeSyncPort;
	private String mirrorName;
	private DummyContext thePluginCtx;
	private RedundancyManager redMan;
	
	/**
	 * Get the eventing system.
	 */
	public final Eventing getEventingSystem() { return theEventing; }
	
	/**
	 * Initialize the persistent eventing system.
	 * The call will set up the eventing system.
	 *
	 * @param aConfig a map of configuration values.
	 * @param aProd the data producer which is managing the events
	 *              which are distributed by the persistent eventing system
	 */
	public final void initializeEventing(Properties aConfig, NicDataProducer aProd, 
										 ConfigMgr aConfigMan) {
		// A second call is ignored until shutdownEventing() clears the eventing system.
		if(theEventing != null) {
			return;
		}
		if(debug.isActive()) {
			debug.println("Initializing persistent eventing system");
		}
		theORB = new CorbaORBWrapper(CorbaORBAccessor.getORB());
		String ctxName = aConfig.getProperty("pluginNamingCtx");
		// attach the dynamic NIC group to this name
		String namespace = aConfig.getProperty("nic.group.dynamic");
		if(namespace != null) {
			// E.g. context "plugins" with group "g1" gives "plugins_g1".
			ctxName += '_' + namespace;
		}
		// The result is ignored; if naming is down, bindDelayed() re-creates the context later.
		theORB.setPluginContext(ctxName);		
        theProducer = aProd;

        // A missing property yields false. Exactly one of theSaeSyncPort and theSaePort is set
        // below.
        boolean isStateSyncPlugin = Boolean.valueOf(aConfig.getProperty("stateSyncEnabled"));
        
        if(isStateSyncPlugin)
        {
            theEventing = new InMemoryEventing(aConfig);
            theSaeSyncPort = new NicSaeStateSyncUserPlugin((InMemoryEventing)theEventing, theProducer);
        }
        else 
        {
          theEventing = new PersistentEventing(aConfig);
		  theSaePort = new NicSaeUserPlugin((PersistentEventing)theEventing, theProducer, false);
        }
		// Mirroring applies only to persistent eventing; state sync plug-ins ignore the setting.
		if(Boolean.valueOf(aConfig.getProperty("pluginMirroringEnabled")) && !isStateSyncPlugin) {
			thePluginCtx = new DummyContext();
			mirrorName = aConfig.getProperty("saeagent.hostname");
			if(mirrorName == null) {
				mirrorName = aConfig.getProperty("nic.hostname");
			}
			String community = aConfig.getProperty("redundancyCommunity");
			// Resolves a peer's mirror port: kind "mirrorPort" with an id other than our own name.
			// May be null if no peer is bound or naming is down.
			theMirror = theORB.resolvePlugin(mirrorName,"mirrorPort");
			theEventing.initiate(true,theMirror,thePluginCtx._this(theORB.getORB()),this);
			theMirrorPort = new NicSaeUserPlugin((PersistentEventing)theEventing, theProducer, true);
			// The saePort is not bound in this branch; it is handed to SaePluginAgentCitizen. No
			// naming server monitor is started here if binding is delayed.
			theORB.bindServant(mirrorName,"mirrorPort",theMirrorPort);
			try {
				redMan = new RedundancyManager(community, 
											   new SaePluginAgentCitizen(theORB,theSaePort,
												   mirrorName,this),
											   aConfigMan, theORB.getORB());
			} catch (ConfigUnavailableException x) {
				// saePort is not bound on this path, so it is left out of the teardown.
				theSaePort = null;
				shutdownEventing(aProd);
				throw new RuntimeException("Could not initialize redundancy manager due to: " +x);
			}
			info.println("Persistent eventing system initialized with mirror plug-in");
		} else {
			theEventing.initiate(false,null,null,null);
			if(theSaePort != null)
            {
                theORB.bindServant("saePort",theSaePort);
            }
            else if(theSaeSyncPort != null)
            {
                theORB.bindServant("saePort",theSaeSyncPort);
            }
			info.println("Persistent eventing system initialized without mirror plug-in");
			// retry delayed bindings in the background if they fail now
			if(!theORB.bindDelayed()) {
				new NamingServerMonitor(theORB);
			}
		}
	}
	
	/**
	 * Shutdown the persistent eventing system.
	 * All listeners are shut down if possible.
	 *
	 * @see #initializeEventing(Properties, NicDataProducer, ConfigMgr) for details
	 */
	public final void shutdownEventing(NicDataProducer pluginAgent) {
		// Initialization may have failed after the ORB wrapper was created; only the wrapper is
		// then shut down.
		if(theEventing == null) {
			if(theORB != null) {
				theORB.shutdown();
				theORB = null;
			}
			return;
		}
		// stop the redundancy manager
		if(redMan != null) {
			// The redundancy manager is stopped before any servant is unbound.
			redMan.shutdown();
		}
		if(theMirrorPort != null) {
			theORB.unbindServant(mirrorName,"mirrorPort",theMirrorPort);
		}
		// The saePort is unbound here only when no redundancy manager exists, matching the branch
		// that bound it.
		if(redMan == null) {
			if(theSaePort != null) {
                theORB.unbindServant("saePort",theSaePort);
            }
            if(theSaeSyncPort != null) {
                theORB.unbindServant("saePort",theSaeSyncPort);
            }
		}
		if(thePluginCtx != null) {
			try {
				POA poa = thePluginCtx._default_POA();
				poa.deactivate_object(poa.servant_to_id(thePluginCtx));
			} catch (UserException x) {
				error.println("Could not deactivate dummy context due to " +x);
			}
		}
		// pluginAgent must not be null.
		theEventing.shutdown(pluginAgent.getName());
		if(theMirror != null) {
			theMirror._release();
		}
		// The wrapper is shut down last because the unbinds above need its naming root.
		theORB.shutdown();
		theEventing = null;
		theORB = null;
		theMirror = null;
		theMirrorPort = null;
		theSaePort = null;
        theSaeSyncPort = null;
		thePluginCtx = null;
		redMan = null;
		info.println("Persistent eventing system shutdown concluded");
	}
	
	/**
	 * Update the mirror reference by resolving the mirror name
	 * from the naming server. If a mirror reference is already held
	 * and the resolved reference is equivalent, nothing changes.
	 * If the naming server is down, a naming server monitor is started.
	 */
	public final synchronized void conditionalUpdateMirrorReference() {
		if(theEventing == null) {
			return;
		}
		if(theMirror != null) {
			SyncPluginInterface newmirror = theORB.resolvePlugin(mirrorName,"mirrorPort");
			// A null result with naming down keeps the current reference and starts a monitor to
			// retry.
			if(newmirror == null && (!theORB.isNamingServerUp())) { 
				new NamingServerMonitor(theORB, this);
			} else if (!(newmirror != null && theMirror._is_equivalent(newmirror)))  {
				invalidateMirrorReference();
				if(newmirror != null) {
					theMirror = newmirror;
					theEventing.reassignMirror(theMirror);
				}
			}
		} else {
			updateMirrorReference();
		}
	}
	
	/**
	 * Invalidate any current mirror reference. This method
	 * does not resolve the mirror name in the naming server
	 * but sets any local mirror reference to null. This means, that
	 * if you want to connect to a mirror after having invalidated, then 
	 * you must call updateMirrorReference(). The mirror reference both
	 * in the accessor and in the eventing system will be updated by this
	 * method.
	 */
	public final synchronized void invalidateMirrorReference() {
		if(theMirror != null) {
			// The eventing system is told only when a reference was actually held.
			theMirror._release();
			theMirror = null;
			theEventing.reassignMirror(null);
		}
	}
	
	/**
	 * Update the mirror reference. Any current reference is invalidated
	 * first, then the mirror port is resolved from the naming server
	 * and the result is passed to the eventing system. If the naming
	 * server is down, a naming server monitor is started.
	 */
	public final synchronized void updateMirrorReference() {
		if(theEventing == null) {
			return;
		}
		invalidateMirrorReference();
		// May be null; the eventing system is updated either way.
		theMirror = theORB.resolvePlugin(mirrorName,"mirrorPort");
        theEventing.reassignMirror(theMirror);
		if(theMirror == null && (!theORB.isNamingServerUp())) {
			new NamingServerMonitor(theORB,this);
		}
	}
	
	/**
	 * Register a new callback with the eventing system
	 */
	public final List registerListener(String ownerAg, ChainedAgentCallback ag) {
		// Fails before initialization and after shutdown.
		if(this.theEventing == null) {
			throw new RuntimeException("Failed to register listener " +ag
										+" to source agent " +ownerAg
									   +"Agent is shutting down.");
		}
		return theEventing.registerListener(ownerAg,ag);
	}
	
	/**
	 * Unregister a callback from the eventing system
	 */
	public final void unregisterListener(String ownerAg, ChainedAgentCallback ag) {
		if(this.theEventing != null) { /* may just have terminated */
			theEventing.unregisterListener(ownerAg,ag);
		}
	}
    
    /**
     * Get the CORBA ORB Wrapper.
     */
    public final CorbaORBWrapper getOrb()
    {
    	return this.theORB;
    }
    
    /**
     * Reset the given VR by signalling a completed restart
     * to the state sync port.
     * If this accessor is not used by a state plug-in
     * agent, the call is ignored.
     */
     public final void resetVr(String vrName)
     {
    	if(theSaeSyncPort != null)
        {
            try 
            {
                // OutOfSync from the sync port is ignored.
                theSaeSyncPort.restartComplete(vrName,true,false);
            } 
            catch (OutOfSync ignored) {}
        }
        else if(debug.isActive())
        {
            debug.println("Ignoring resetVr event for VR "+vrName+". " +
                          "Agent is not a state plug-in agent.");
        }
     }
        
    private final void clearSyncPort() {
        this.theSaeSyncPort = null;
	}
    
    public EgoistEventAccessor() {
		clearSyncPort();
    }
	
	
}

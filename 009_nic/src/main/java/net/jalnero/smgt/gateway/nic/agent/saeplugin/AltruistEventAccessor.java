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
 * AltruistEventAcessor implements the PersistentEventingAccessor /
 * PluginRedundancyFeedback interfaces on top of one eventing system
 * shared by all plug-in agents.
 */
final class AltruistEventAccessor implements PersistentEventingAccessor, PluginRedundancyFeedback {

    /**
     * Debug log channel -- debug level information
     */
    private static LogWriter debug=LogWriter.getLogWriter("AltruistEventAccessor",(byte) 10);

    /**
     * Info log channel -- informative level information.
     */
    private static LogWriter info=LogWriter.getLogWriter("AltruistEventAccessor",(byte) 20);

    /**
     * Error log channel -- error level information.
     */
    private static LogWriter error=LogWriter.getLogWriter("AltruistEventAccessor",(byte) 50);

    /**
     * The persistent eventing instance used for this accessor.
     * This is ALWAYS the same instance used across all PLUGIN agents ONLY.
     * This instance is created when the first plugIn agent is initialized and
     * shut down when the last PLUGIN agent (and this is UMPORTANT!) that
     * used the instance is shut down.
     */
    private static Eventing theEventing;

    /**
     * The ORB wrapper class used to access the SAE CORBA index and  bind
     * plugin interfaces for the mirror connection.
     */
    private static CorbaORBWrapper theORB;

    /**
     * The mirror plug-in contained by the associated mirror plug-in agent.
     */
    private static SyncPluginInterface theMirror;

    /**
     * The server-side of the SAE plug-in port.
     */
    private static NicSaeUserPlugin theSaePort;

    /**
     * The server-side of the MIRROR plug-in port.
     */
    private static NicSaeUserPlugin theMirrorPort;

    /**
     * The sae info state update port.
     */
    private static NicSaeStateSyncUserPlugin theSaeSyncPort;

    /**
     * The hostname of the mirror gateway to which this agent belongs.
     */
    private static String mirrorName;

    /**
     * The DummyContext passed to the eventing system when mirroring is enabled.
     */
    private static DummyContext thePluginCtx;

    /**
     * The redundancy manager used to register the plug-in on the gateway to have
     * the ability to mirror it's port. Any plugin agent can be duplex (mirror)
     * or simplex (local) agent depending on the value of it's mirroring
     * property.
     */
    private static RedundancyManager redMan;

    /**
     * Counts the total number of agents using a particular altruist accessor.
     */
    private static int agentsCount=0;

    /**
     * The currently active NIC data producer.
     */
    private NicDataProducer theProducer;

    /**
     * Create an altruistic event accessor.
     */
    public AltruistEventAccessor() {
    }

    /**
     * @return the shared eventing system
     */
    public final Eventing getEventingSystem() {
	   return theEventing;
    }

    /**
     * Creates the shared eventing system on first use, otherwise adds the
     * producer to the existing one.
     */
    public final void initializeEventing(Properties aConfig, NicDataProducer aProd, ConfigMgr aConfigMan) {
       synchronized (AltruistEventAccessor.class) {
       // All accessors share the static eventing system. Later agents only add their producer to
       // the existing ports, and their aConfig is not used.
       if (theEventing != null) {
		    // allow only one producer at the same time.
		    assert theProducer == null;
		    if (debug.isActive()) {
		        debug.println("Adding data producer "+aProd.getName());
		    }
            theProducer=aProd;
            if (theSaeSyncPort != null) {
                theSaeSyncPort.addProducer(theProducer);
            }
            if (theSaePort != null) {
                theSaePort.addProducer(theProducer);
            }
            if (theMirrorPort != null) {
                theMirrorPort.addProducer(theProducer);
            }
            info.println("Added data producer "+aProd.getName()+" to persistent eventing system");
            // This count must match the decrements in shutdownEventing, or the shared system is
            // torn down too early or never.
            agentsCount++;
            return;
       }

       if (debug.isActive()) {
		        debug.println("Initializing persistent eventing system");
       }
       // This is the first producer/configuration entry we get for this eventing
       // system/set of agents.
       theORB=new CorbaORBWrapper(CorbaORBAccessor.getORB());
       String ctxName=aConfig.getProperty("pluginNamingCtx");
       String namespace=aConfig.getProperty("nic.group.dynamic");
       if (namespace != null) {
            // For example "plugins" with namespace "g1" becomes "plugins_g1".
            ctxName+="_"+namespace;
       }
       theORB.setPluginContext(ctxName);
       theProducer=aProd;
       // Check and see if this plugin needs state-update ports.
       boolean isStateSyncPlugin=Boolean.valueOf(aConfig.getProperty(
             "stateSyncEnabled")).booleanValue();

       // A missing property reads as false. State-sync plugins get InMemoryEventing and only
       // theSaeSyncPort; others get PersistentEventing and theSaePort.
       if (isStateSyncPlugin) {
            theEventing=new InMemoryEventing(aConfig);
            theSaeSyncPort=new NicSaeStateSyncUserPlugin((InMemoryEventing) theEventing, theProducer);
       } else {
            theEventing=new PersistentEventing(aConfig);
            theSaePort=new NicSaeUserPlugin((PersistentEventing) theEventing, theProducer, false);
       }
       agentsCount++;
       // Update mirroring initialization data and settings.
       if (Boolean.valueOf(aConfig.getProperty("pluginMirroringEnabled")).booleanValue() && !isStateSyncPlugin) {
            // Mirroring is never set up for state-sync plugins, so the PersistentEventing cast
            // below always holds.
            thePluginCtx=new DummyContext();
            mirrorName=aConfig.getProperty("saeagent.hostname");
            if (mirrorName == null) {
                 // Falls back to the NIC hostname when no SAE agent hostname is configured.
                 mirrorName=aConfig.getProperty("nic.hostname");
            }
            String community=aConfig.getProperty("redundancyCommunity");
            // Initialize plug-in mirroring and eventing propagation framework.
            theMirror=theORB.resolvePlugin(mirrorName, "mirrorPort");
            theEventing.initiate(true, theMirror, thePluginCtx._this(theORB.getORB()), this);
            theMirrorPort=new NicSaeUserPlugin((PersistentEventing) theEventing, theProducer, true);
            theORB.bindServant(mirrorName, "mirrorPort", theMirrorPort);
            // Finish redundancy setup.
            try {
                 redMan=new RedundancyManager(community,
                                              new SaePluginAgentCitizen(theORB, theSaePort, mirrorName, this),
                                              aConfigMan,
                                              theORB.getORB());
            } catch (ConfigUnavailableException x) {
                 // When this is thrown, the eventing system is already initiated and the mirror
                 // port is bound.
                 // saePort is not bound on this path, so it is left out of the teardown.
                 theSaePort=null;
                 shutdownEventing(aProd);
                 throw new RuntimeException("Could not initialize redundancy manager due to: "+x);
            }
            info.println("Eventing system initialized with mirror plug-in");
       } else {
            theEventing.initiate(false, null, null, null);
            if (theSaePort != null) {
                // saePort is bound here only without mirroring; with mirroring theSaePort goes to
                // SaePluginAgentCitizen instead.
                theORB.bindServant("saePort", theSaePort);
            } else if (theSaeSyncPort != null) {
                theORB.bindServant("saePort", theSaeSyncPort);
            }
            info.println("Persistent eventing system initialized without mirror plug-in");
            if (!theORB.bindDelayed()) {
                new NamingServerMonitor(theORB);
            }
       }
       }
    }
    /**
     * Shut down the eventing system for the PluginAgent whose reporters we
     * pass in.
     */
    public final void shutdownEventing(NicDataProducer pluginAgent) {
        synchronized (AltruistEventAccessor.class) {
        // Nothing is initialized or it was already shut down: only a leftover ORB wrapper is shut
        // down.
        if (theEventing == null) {
			if (theORB != null) {
				theORB.shutdown();
				theORB=null;
			}
			return;
        }
        // So we never shutdown the eventing system when we still have agents.
        agentsCount--;
        // While agents remain, only this producer is detached. State-sync eventing also shuts down
        // the agent's own part. If neither port is set, full teardown follows.
        if (agentsCount > 0) {
            if (theSaePort != null) {
                theSaePort.removeProducer(pluginAgent);
                return;
            } else if (theSaeSyncPort != null) {
                theSaeSyncPort.removeProducer(pluginAgent);
                theEventing.shutdown(pluginAgent.getName());
                return;
            }
        }
        // Shutdown and unbind all. We should only be here after all agents in a
        // namespace have deregistered from the eventing above.
        if (redMan != null) {
            redMan.shutdown();
        }
        if (theMirrorPort != null) {
            theORB.unbindServant(mirrorName, "mirrorPort", theMirrorPort);
        }
        // Matches initialization: saePort was bound directly only when no redundancy manager
        // exists.
        if (redMan == null) {
            if (theSaePort != null) {
                theORB.unbindServant("saePort", theSaePort);
            }
            if (theSaeSyncPort != null) {
                theORB.unbindServant("saePort", theSaeSyncPort);
            }
        }
        if (thePluginCtx != null) {
			try {
		 		POA poa= thePluginCtx._default_POA();
			 	// A UserException is logged and teardown continues.
			 	poa.deactivate_object(poa.servant_to_id(thePluginCtx));
			} catch (UserException x) {
				error.println("Could not deactivate dummy context due to "+x);
			}
        }
        theEventing.shutdown(pluginAgent.getName());
        if (theMirror != null) {
            theMirror._release();
        }
        theORB.shutdown();
        // Clearing the statics lets the next initializeEventing rebuild everything as the first
        // agent.
        theEventing=null;
        theORB=null;
        theMirror=null;
        theMirrorPort=null;
        theSaePort=null;
        theSaeSyncPort=null;
        thePluginCtx=null;
        redMan=null;
        info.println("Persistent eventing system shutdown concluded");
        }
    }

    /**
     * Re-resolves the mirror plug-in and reassigns it only when the reference changed.
     */
    public final synchronized void conditionalUpdateMirrorReference() {
        synchronized (AltruistEventAccessor.class) {
        // No-op after shutdown.
        if (theEventing == null) {
            return;
        }
        if (theMirror != null) {
            SyncPluginInterface newmirror=theORB.resolvePlugin(mirrorName, "mirrorPort");
            // The naming server is down: keep the current mirror and let the monitor call back
            // later.
            if (newmirror == null && ! theORB.isNamingServerUp()) {
                 new NamingServerMonitor(theORB, this);
                 return;
            }
            // Same object: keep it instead of releasing a live reference.
            if (newmirror != null && theMirror._is_equivalent(newmirror)) {
                 return;
            }
            invalidateMirrorReference(); // just to make sure we don't leak objects.
            if (newmirror != null) {
                theMirror=newmirror;
                 theEventing.reassignMirror(theMirror);
            } else {
                theEventing.reassignMirror(null);
            }
        } else {
            updateMirrorReference();
        }
        }
    }

    /**
     * Releases the current mirror reference.
     */
   public final synchronized void invalidateMirrorReference() {
       synchronized (AltruistEventAccessor.class) {
       // Safe to call repeatedly; a second call finds null and does nothing.
       if (theMirror != null) {
            theMirror._release();
            theMirror=null;
       }
       }
    }

    /**
     * Resolves the mirror plug-in again and hands it to the eventing system.
     */
   public final synchronized void updateMirrorReference() {
       synchronized (AltruistEventAccessor.class) {
       if (theEventing == null) {
            return;
       }
       invalidateMirrorReference();
       theMirror=theORB.resolvePlugin(mirrorName, "mirrorPort");
       // The eventing system is told even when the new mirror is null.
       theEventing.reassignMirror(theMirror);
       if (theMirror == null && ! theORB.isNamingServerUp()) {
            new NamingServerMonitor(theORB, this);
       }
       }
   }

    /**
     * Registers a listener with the eventing system.
     */
    public final List registerListener(String ownerAg, ChainedAgentCallback ag) {
        // Registration after shutdown fails with a RuntimeException; unregistration below is
        // silently ignored instead.
        if (theEventing == null) {
            throw new RuntimeException("Failed to register listener "+ag+
                                       " to source agent "+ownerAg+
                                       "Agent is shutting down.");
        }
        return theEventing.registerListener(ownerAg, ag);
    }

    /**
     * Unregisters a listener from the eventing system.
     */
    public final void unregisterListener(String ownerAg, ChainedAgentCallback ag) {
        if (theEventing != null) {
            theEventing.unregisterListener(ownerAg, ag);
        }
    }

    /**
     * @return the ORB wrapper
     */
    public final CorbaORBWrapper getOrb() {
        return theORB;
    }

    /**
     * Signals a completed restart for the VR on the state update port.
     */
    public final void resetVr(String vrName) {
        // Only state-sync agents have this port; OutOfSync is discarded.
        if (theSaeSyncPort != null) {
            try {
                theSaeSyncPort.restartComplete(vrName, true, false);
            } catch (OutOfSync x) {}
        } else if (debug.isActive()) {
            debug.println("Ignoring resetVr event for VR "+vrName+". Agent is not a state plug-in agent.");
        }
    }
}

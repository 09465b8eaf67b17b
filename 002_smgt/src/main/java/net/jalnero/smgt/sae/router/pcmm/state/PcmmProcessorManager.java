package net.jalnero.smgt.sae.router.pcmm.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.meta.PolicyRegistryFactory;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.pcmm.PcmmRole;
import net.jalnero.smgt.policy.translate.TranslationRegistry;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.GateSpec;
import net.jalnero.smgt.sae.router.pcmm.PcmmRouterDriver;

import org.apache.commons.collections.MultiMap;

/**
 * This class implements the PORetriever interface for returning PO
 * associated with a specific ID. All PO calls are deligated to the appropriate
 * PcmmProcessor to perform the actual action.
 */

public class PcmmProcessorManager implements PORetriever {
    private static LogWriter debugLog= LogWriter.getLogWriter("ProcessorManager", (byte) 10);
    private static LogWriter errorLog = LogWriter.getLogWriter("ProcessorManager", (byte) 50);
    /**
     * Keyed by role name. Roles that share a group name map to one shared processor instance.
     */
    private HashMap processors;
    private final TranslationRegistry translationRegistry;
    private final PcmmRouterDriver routerContext ;
    private boolean syncStarted;
    private boolean syncEnded;

    /**
     * Instantiates all the PCMM Processors by instantiating the corresponding
     * processor for its associated role.
     */
    private final void instantiateProcessors() {

        processors = new HashMap(10);
        HashMap grouping = new HashMap(5);

        try {

            List roles = translationRegistry.getPlacementDescriptors();
            Iterator i = roles.iterator();
            while (i.hasNext()) {
                PcmmRole router_role = (PcmmRole) i.next();

                PcmmProcessor  processor = null;
                // perform the instantiation after we check whether we can group the processors
                if (router_role.getGroupName() != null && (processor = (PcmmProcessor)grouping.get(router_role.getGroupName())) != null) {
                    if (debugLog.isActive()) {
                        debugLog.println("Grouping processor for role " + router_role);
                    }
                    processors.put(router_role.getName(), processor);
                    continue;
                }

                if (debugLog.isActive()) {
                    debugLog.println("Creating processor for role " + router_role);
                }

                // The role's class must have a public no-arg constructor. Any failure here,
                // including a wrong type, aborts construction of the manager.
                processor  = (PcmmProcessor) Class.forName(router_role.getProcessorClassName()).newInstance();
                processor.init(router_role, routerContext.getRouterName());

                processors.put(router_role.getName(), processor);
                if (router_role.getGroupName() != null) {
                    grouping.put(router_role.getGroupName(), processor);
                }
            }
        } catch (Exception e) {
            final RuntimeException exception = new RuntimeException(
                    "Unable to instantiate PlacementProcessors due to " + e);
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Clears the state of all the processors managed by this instance.
     */
    public void clearProcessors() {

        try {
            List roles = translationRegistry.getPlacementDescriptors();
            Iterator i = roles.iterator();
            while(i.hasNext()) {
                PcmmRole router_role = (PcmmRole)i.next();
                // A shared processor is cleared once per role in its group. A failure silently
                // stops clearing the remaining roles.
                this.getProcessor(router_role).clear(router_role);
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Returns the PcmmProcessor corresponding to the role.
     *
     * @param role the role for which the processor is being retrieved
     * @return the PcmmProcessor instance associated with the role.
     */
    public PcmmProcessor getProcessor(PcmmRole role) {
        PcmmProcessor processor = (PcmmProcessor)processors.get(role.getName());
        if (processor == null) {
            throw new IllegalStateException("No PCMM processor found for role " + role);
        }
        return processor;
    }

    /**
     * This method is invoked to notify that the sync process
     * at the start of the client has been started. Following
     * this method, all calls to syncObject() should be performed.
     */
    public void startSync() {
        // Calling this again resets syncEnded, which reopens the sync phase.
        syncStarted = true;
        syncEnded = false;
    }

    /**
     * This method is invoked to notify that the sync process
     * at the start of the client has been completed. This
     * must be called once only, only after startSync() was
     * previously invoked. Any calls to syncObject() after
     * this method is invoked will cause an AssertionError.
     */
    public void endSync() {
        syncStarted = false;
        syncEnded = true;
    }

    /**
     * Deligates the call to the processor
     *
     * @param descriptor the role of the object that we need to retrieve
     * @param id the id of the object we want to retrieve
     * @return the PO associated with the id and descriptor
     * @see PcmmProcessor
     */
    public ProvisioningObject getObject(PlacementDescriptor descriptor, ProvisioningID id) {
        // Retrieval is allowed only between startSync and endSync.
        if (!syncStarted) {
            if (syncEnded) {
                throw new AssertionError("Attempted to retrieve a PO in sync mode after sync is complete");
            } else {
                throw new AssertionError("Attempted to retrieve a PO in sync mode before sync started");
            }
        }

        PcmmRole role = (PcmmRole)descriptor;

        return getProcessor(role).retrieve(role, (PcmmProvisioningId)id);

    }

    /**
     * Deligates the call to the processor. The processor might ignore the call
     * if it does not have an ID to invalidate.
     * 
     * @param descriptor the role of the object that we need to invalidate
     * @param id the id of the object we want to invalidate
     * @see PcmmProcessor
     */
    public void invalidate(PlacementDescriptor descriptor, ProvisioningID id) {
        if (!syncStarted) {
            if (syncEnded) {
                throw new AssertionError("Attempted to invalidate a PO in sync mode after sync is complete");
            } else {
                throw new AssertionError("Attempted to invalidate a PO in sync mode before sync started");
            }
        }

        PcmmRole role = (PcmmRole)descriptor;
        getProcessor(role).invalidate(role,(PcmmProvisioningId)id);
    }

    public void setContext(Object context) {
         // do nothing in this instance. not required
    }

    /**
     * This methods obtains the PcmmProcessor which is responsible for this object
     * by identifying the type first. The MultiMap is then interpreted by
     * the processor into a set and the corresponding PlacementDescriptor is
     * automatically determined.
     * @param map the map containing the substituted objects. The map should
     * contain a GateSpec which can identify the role associated with this
     * object.
     * @see net.jalnero.smgt.sae.router.pcmm.state.PcmmProcessor
     */
    public void syncObject(MultiMap map) {
        // Syncing objects is also accepted before startSync. It is refused only once endSync has
        // run.
        if (!syncStarted && syncEnded) {
            throw new AssertionError("Attempted to sync an object after the sync phase completed");
        }

        List list = (List)map.get(GateSpec.KEY);
        // Exactly one GateSpec is required, since it alone selects the role.
        GateSpec spec = (list != null && list.size() == 1) ? (GateSpec)list.get(0) : null;
        if (spec == null) {
            throw new AssertionError("Attempting to sync an object without a GateSpec.");
        }

        try {
            // The role is the descriptor whose ".isUpStream" matches "true" or "false" from the
            // spec. One role per direction is expected.
            PcmmRole role = (PcmmRole)translationRegistry.getPlacementDescriptorWithCriteria(".isUpStream", String.valueOf(spec.isUpstream()));
            getProcessor(role).syncObject(role, map);
        } catch (SMCException e) {
            throw new AssertionError("No placement descriptor was found for " +
                    ((spec.isUpstream()) ? "upstream" : "downstream")  + " gate.");
        }
    }

    /**
     * This method simply deligates the call to the appropriate processor
     *
     * @param role the role which should correspond to the provisioning id
     * @param id the id of the provisioning object which has been successfully installed on the PEP
     * @param gateId the ID which needs to be associated with the provisioning object in order to
     * obtain a PcmmProvisioningId
     */
    public void install(PcmmRole role, PcmmProvisioningId id, GateID gateId) {
        // Unlike the sync calls, install and remove have no sync-phase check.
        getProcessor(role).install(role, id, gateId);
    }

    public void remove(PcmmRole role, PcmmProvisioningId id) {
        getProcessor(role).remove(role, id);
    }
    
    /**
     * This method identifies the PO which are no longer considered active and should be removed
     * from the client state and the PEP. This method should be called after startSync() and
     * before endSync() is called.
     *
     * @param collection the collection into which the ids which are no longer active need to be
     * added.
     */
    public void cleanupState(Collection collection) {

        // This is valid only inside the sync phase. It does not end the phase, so endSync must
        // still be called.
        if (syncEnded) {
            throw new AssertionError("Cannot finish sync more than once.");
        } else if (!syncStarted) {
            throw new AssertionError("Cannot finish sync before it started.");
        }

        // we identify the gate sets are no longer active  allows us to do some cleanup
        PcmmProcessor processor = null;
        // A shared processor appears once per role name here. It runs cleanupState again, but
        // finds its snapshot already cleared and adds nothing.
        for (Iterator i = processors.values().iterator(); i.hasNext();) {
            try {
            processor = (PcmmProcessor)i.next();
            processor.cleanupState(collection);
            } catch (Exception e) {
                errorLog.println("Processor " + processor + " failed to cleanup state due to " + e);
            }
        }
    }

    private final void initState() {
        syncStarted = syncEnded = false;
    }

    public PcmmProcessorManager(PcmmRouterDriver routerContext) {
        // Set the router context before instantiateProcessors, which reads the router name from
        // it.
        initState();

        this.routerContext = routerContext;
        try {
            translationRegistry = PolicyRegistryFactory.getInstance().getTranslationRegistry(routerContext);
        } catch (SMCException e) {
            final RuntimeException exception = new RuntimeException(
                    "Unable to retrieve translation registry due to " + e);
            exception.initCause(e);
            throw exception;
        }

        instantiateProcessors();
    }
}

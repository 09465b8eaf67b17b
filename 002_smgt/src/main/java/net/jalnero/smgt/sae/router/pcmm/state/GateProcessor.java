package net.jalnero.smgt.sae.router.pcmm.state;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jalnero.smgt.lib.logging.LogWriter;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.pcmm.PcmmPOFactory;
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningObject;
import net.jalnero.smgt.policy.po.pcmm.PcmmRole;
import net.jalnero.smgt.sae.pcmm.enc.ApplicationManagerID;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.pcmm.enc.SubscriberID;
import net.jalnero.smgt.sae.router.pcmm.PcmmSAP;

import org.apache.commons.collections.MultiMap;

/**
 * Tracks two sets of state. objectsById holds what the PEP reported during sync (filled by
 * syncObject). activeIds holds ids still claimed, added by retrieve and install. cleanupState
 * reports every synced id that nobody claimed.
 */
class GateProcessor implements PcmmProcessor {
    private LogWriter debugLog;
    private LogWriter errorLog;

    private Map objectsById;
    private Set activeIds;

    /**
     * Initializes the processor for a specified role. Loggers are initialized
     * during this call.
     *
     * @param role the role for which this processor is associated with
     * @param routerName the name of the router associated with this processor
     */
    public void init(PcmmRole role, String routerName) {
        // Both writers share one name per role and router and differ only in level. A processor
        // shared by a group of roles is named after the first role only.
        errorLog = LogWriter.getLogWriter("GateProcessor-" + role.getName() + '-' + routerName, (byte) 50);
        debugLog = LogWriter.getLogWriter("GateProcessor-" + role.getName() + '-' + routerName, (byte) 10);
    }

    /**
     * Assigns an empty provisioning id to the PO. The SubscriberID and the
     * ApplicationManagerID are added to the PO.
     *
     * @param role the role of the PO for which the ID is being assigned
     * @param object the PO for which the ID is assigned
     * @param sap the service activation point for which the ID is assigned
     * @param applicationManagerId the application manager tag to be assigned to the PO in the ID
     * @return the provisioning descriptor containing an empty provisioning id
     */

    public ProvisioningDescriptor assignId(PcmmRole role, PcmmProvisioningObject object, PcmmSAP sap, int applicationManagerId) {
        object.addObject(new SubscriberID(sap.getICC().getUserIpAddress()));
        object.addObject(new ApplicationManagerID(applicationManagerId));
        // The id starts unassigned and gets its GateID only in install. Until then it equals every
        // other unassigned id and hashes to 13.
        ProvisioningDescriptor descriptor = new ProvisioningDescriptor(new PcmmProvisioningId());
        if (debugLog.isActive()) {
            debugLog.println("Assigned an empty id for object " + object + " and role " + role);
        }
        return descriptor;
    }

    /**
     * Identifies the objects maintained by this processor which are no longer valid and invalidates them
     * by adding them to the collection.
     */
    public void cleanupState(Collection collection) {
        // A synced id is reported if it was never retrieved, or if it was retrieved and later
        // invalidated or removed.
        for (PcmmProvisioningId id : (Set<PcmmProvisioningId>)objectsById.keySet()) {
            if (!activeIds.contains(id)) {
                collection.add(id);
            }
        }
        // Only the synced snapshot is dropped and activeIds is kept, so a second call adds
        // nothing.
        objectsById.clear();
    }

    /**
     * Retrieves a PO for a provisioning id.
     *
     * @param role the role of the PO
     * @param id the provisioning id for which the PO is being retrieved
     * @return the retrieved PO
     */
    public PcmmProvisioningObject retrieve(PcmmRole role, PcmmProvisioningId id) {
        PcmmProvisioningObject object = (PcmmProvisioningObject)objectsById.get(id);
        if (object != null) {
            // A second retrieve of the same id still returns the object. It only logs, and the id
            // stays active.
            if (!activeIds.add(id)) {
                errorLog.println("PANIC: Inconsistent state - Multiple provisioning sets are pointing to the same id " + id);
            }
            if (debugLog.isActive()) {
                debugLog.println("Retrived object " + object +  " for ID " + id + " and role " + role);
            }
        }
        return object;
    }

    /**
     * Removes an id from the list of active ids. When invoked, this will ensure that the
     * object with a specified Id is no longer installed in the PEP.
     *
     * @param role the role of the PO
     * @param id the provisioning id of the PO to invalidate
     */
    public void invalidate(PcmmRole role, PcmmProvisioningId id) {
        if (debugLog.isActive()) {
            debugLog.println("Invalidating object with ID " + id + " and role " + role);
        }
        // Only the claim is dropped. If the id is still in objectsById, the next cleanupState
        // reports it.
        activeIds.remove(id);
    }

    /**
     * Clears the processor's state. Following this call, no objects will be active.
     * Note, however, that this does not take care of clearing the state in the PEP.
     *
     * @param role the role of the PO for which the cleanup is perform
     */
    public void clear(PcmmRole role) {
        if (debugLog.isActive()) {
            debugLog.println("Clearing Gate Processor for role " + role);
        }
        activeIds.clear();
        objectsById.clear();
    }

    /**
     * Notification that a PO with a given ID was successfully installed on the PEP.
     * This will contain the requested GateID, which we can then access by the
     * PcmmProvisioningId instance.
     *
     * @param role the role to which the PO belongs to.
     * @param id the ID of the installed object
     * @param gateId the actual link to the object provided by the PEP
     */
    public void install(PcmmRole role, PcmmProvisioningId id, GateID gateId) {
        // Set the GateID before adding to the set. The hash changes from 13 to the GateID's hash,
        // so setting it after adding would leave the entry in the wrong bucket.
        id.setGateId(gateId);
        if (debugLog.isActive()) {
            debugLog.println("Installing object with ID " + id + " and role " + role);
        }
        // A duplicate install is only logged and the set is left as is.
        if (!activeIds.add(id)) {
            errorLog.println("PANIC: Inconsistent state - PEP reported multiple objects with the same id " + id);
        }
    }

    /**
     * Notification that a PO with a given ID was successfully removed from PEP.
     * At this point, we need to update the active list.
     *
     * @param role the role of the PO
     * @param id the provisioning id of the installed object
     */
    public void remove(PcmmRole role, PcmmProvisioningId id) {
        if (debugLog.isActive()) {
            debugLog.println("Removing object with ID " + id + " and role " + role);
        }
        activeIds.remove(id);
    }

    /**
     * During recovery, we need to sync the state with what's being reported by the PEP.
     * The state can be composed of objects from downstream and upstream. This method is
     * invoked for each object found in the MultiMap and the role is the government role.
     *
     * @param role the government role to which this object corresponds to
     * @param map a multi map object from which the contents need to be reinterpreted in
     * order to obtain an object as intended by the processor
     */
    public void syncObject(PcmmRole role, MultiMap map) {
        List list = (List)map.get(GateID.KEY);
        // Exactly one GateID is required. None, or more than one, throws.
        GateID gateId = (list != null && list.size() == 1) ? ((GateID)list.get(0)) : null;
        if (gateId == null) {
            throw new IllegalArgumentException("Attempting to sync an object without a GateID.");
        }

        PcmmProvisioningId provisioningId = new PcmmProvisioningId(gateId);
        Set set = new HashSet(map.size());
        for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            // Only entries whose key is one of the role's types go into the object. Other entries
            // in the map are ignored.
            if (role.getTypes().contains(entry.getKey())) {
                set.addAll((Collection)entry.getValue());
            }
        }

        PcmmProvisioningObject object =
                PcmmPOFactory.getInstance().fromEntry(role, set);
        // A later report with the same GateID replaces the earlier object after logging.
        if (objectsById.put(provisioningId, object) != null) {
            errorLog.println("PANIC: Inconsistent state - PEP reported multiple objects with the same id " + provisioningId);
        }
    }

    public String toString() {
        return "GateProcessor";
    }

    private final void initState() {
        objectsById = new HashMap();
        activeIds = new HashSet();
    }

    public GateProcessor() {
        initState();
    }
}

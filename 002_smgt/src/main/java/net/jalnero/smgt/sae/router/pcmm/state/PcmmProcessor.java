package net.jalnero.smgt.sae.router.pcmm.state;

import java.util.Collection;

import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.pcmm.PcmmProvisioningObject;
import net.jalnero.smgt.policy.po.pcmm.PcmmRole;
import net.jalnero.smgt.sae.pcmm.enc.GateID;
import net.jalnero.smgt.sae.router.pcmm.PcmmSAP;

import org.apache.commons.collections.MultiMap;

/**
 * An interface to provide complex processing related to PCMM Gate operations. These
 * operations could effect the result of pushing provisioning objects. For example,
 * there could be multiple sets of policies that are causing one or more gates
 * to be created at the PEP.
 */

public interface PcmmProcessor {

    /**
     * During creation, we need to create and identifiers and return these as part of the provisioning
     * descriptor.
     *
     * @param role the role of which this object belongs to
     * @param object the object for which this ID is assigned to
     * @param sap the service activation point for which we need to assign this ID
     * @param applicationManagerId the application manager tag given by us to the pep for us to differentiate the gates we create
     * @return the provisioning descriptor containing both the id and any other status
     */
    public ProvisioningDescriptor assignId(PcmmRole role, PcmmProvisioningObject object, PcmmSAP sap, int applicationManagerId);

    /**
     * During synchronization, this method will be invoked for each object that needs to be substituted
     * into the state. This should strive to reverify new fields. It is also allowable to throw offending
     * objects from this map.
     *
     * @param role the government role to which this object corresponds to
     * @param map a multi map object from which the contents need to be reinterpreted in
     * order to obtain an object as intended by the processor
     */
    public void syncObject(PcmmRole role, MultiMap map);

    /**
     * To allow cleanup of the state of this processor. In this
     * invocation all state is cleared.
     *
     * @param role to which cleanup is performed
     */
    public void clear(PcmmRole role);

    /**
     * Associates the GateID instance with the provisioning id. This id can then
     * be used to delete the gate or as a reference to the gate.
     *
     * @param role the role for which the PO was installed.
     * @param id the provisioning id of the installed object
     * @param gateId the corresponding gated generated as an instance of GateID
     */
    public void install(PcmmRole role, PcmmProvisioningId id, GateID gateId);

    /**
     * Marks the provisioning id as having been removed from the PEP. Further operations might
     * need to take place in order to complete this action.
     *
     * @param role the role of the provisioning id
     * @param id the id of the removed provisioning object
     */
    public void remove(PcmmRole role, PcmmProvisioningId id);

    /**
     * During recovery, we need to attempt to obtain the object corresponding to this id. The
     * PcmmProvisioningId should be interpreted appropriately based on this processors role.
     *
     * @param role the role of which the retrieval of the provisioning id is being retrieved
     * @param id the id for which the actual object is being retrieved
     * @return the object associated with the specified id.
     */
    public PcmmProvisioningObject retrieve(PcmmRole role, PcmmProvisioningId id);

    /**
     * Determines if the provided id should be cleanup-up from the state. The processor
     * needs to act uppon the ids so that installed PO which are no longer valid can be
     * removed.
     *
     * @param role the role of which the invalidation is being requested
     * @param id the id of the object to invalidate
     */
    public void invalidate(PcmmRole role, PcmmProvisioningId id);

    /**
     * When the sync process is stopped, the processor performs a cleanup
     * of the state.
     *
     * @param collection adds ids for groups that no longer exist and which
     * should be invalidated.
     *
     */
    public void cleanupState(Collection collection);

    /**
     * Initializes the processor for a specific role. This method is invoked imediately after
     * instantiation.
     * 
     * @param role the role for which the processor is associated with
     * @param routerName the router name for which this processors is used
     */
    public void init(PcmmRole role, String routerName);
}

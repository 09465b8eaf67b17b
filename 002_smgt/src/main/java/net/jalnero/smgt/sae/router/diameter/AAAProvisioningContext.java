package net.jalnero.smgt.sae.router.diameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.ProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet;
import net.jalnero.smgt.policy.po.aaa.AAARole;
import net.jalnero.smgt.sae.router.sim.SimProvisioningId;
import net.jalnero.smgt.sae.sessionStore.SessionStore;

public class AAAProvisioningContext
      extends net.jalnero.smgt.sae.router.sim.SimProvisioningContext {

  //--------------------------- instance variables ---------------------------

  private Map provisioningIds;

  //--------------------------- override methods ---------------------------

  public ProvisioningDescriptor getProvisioningId(
      PlacementDescriptor placement, ProvisioningObject o) {

    // IDs may be handed out only between start and termination.
    if (!started) {
      throw new IllegalStateException(
          "Must start context before requesting IDs");
    }

    if (terminated) {
      throw new IllegalStateException("Context already terminated");
    }

    SimProvisioningId id = null;

    // Create a new provisioning id, if we won't supply a pre-determined one.
    if (provisioningIds.containsKey(o)) {
      id = (SimProvisioningId) provisioningIds.get(o);
      ((AAAProvisioningObject)o).setPolicyName(id.getInstanceId());
    } else {
      id = new SimProvisioningId();
    }

    // Track what objects we've provisioned in order to commit/abort as needed.
    pendingObjects.put(id, o);

    // Return the provisioning descriptor
    return new ProvisioningDescriptor(id);
  }

  //--------------------------- internal methods ---------------------------

  private final void initState() {
    provisioningIds = new HashMap();
  }


  /**
   * No pre-determined ids, so every request gets a fresh id.
   */
  AAAProvisioningContext(SessionStore sessionStore) {
    super(sessionStore);
    initState();
  }

  /**
   * Create a new context, using the pre-determined IDs from the provided
   * provisioning set.
   */

  AAAProvisioningContext(SessionStore sessionStore,
                         ProvisioningSet provisioningSet) {
    super(sessionStore);
    initState();

    // Use the first role to determine which provisioning objects
    // will be provisioned.

    List roles = ((AAAProvisioningSet)provisioningSet).getRoles();
    // With no roles, or no pairs for the first role, the map stays empty and every object gets a
    // fresh id.
    if ((roles == null) || roles.isEmpty()) {
       return;
    }
    // Only the first role is read, and pairs under other roles are ignored.
    AAARole primaryRole = (AAARole)roles.get(0);
    List provisioningPairs = ((AAAProvisioningSet)provisioningSet).
                             getProvisioningObjectsforRole(primaryRole);
    if ((provisioningPairs == null) || (provisioningPairs.isEmpty())) {
       return;
    }
 
    Iterator it = provisioningPairs.iterator();
    while (it.hasNext()) {
      AAAProvisioningSet.AAAProvisioningPair provPair = 
              (AAAProvisioningSet.AAAProvisioningPair)it.next();
      // If the same object appears twice, the later pair's id wins.
      provisioningIds.put(provPair.getObject(), provPair.getId());
    }    
  }
}

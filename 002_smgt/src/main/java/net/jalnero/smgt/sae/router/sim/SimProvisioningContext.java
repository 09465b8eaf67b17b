package net.jalnero.smgt.sae.router.sim;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.diameter.avp.JuniperPolicyDefinition;
import net.jalnero.smgt.diameter.avp.JuniperPolicyName;
import net.jalnero.smgt.diameter.avp.JuniperTemplateName;
import net.jalnero.smgt.lib.util.OptimizedObjectOutputStream;
import net.jalnero.smgt.policy.om.InterfaceSpec;
import net.jalnero.smgt.policy.po.PlacementDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningContext;
import net.jalnero.smgt.policy.po.ProvisioningDescriptor;
import net.jalnero.smgt.policy.po.ProvisioningID;
import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningObject;
import net.jalnero.smgt.policy.po.aaa.AAAProvisioningSet.AAAProvisioningPair;
import net.jalnero.smgt.sae.sessionStore.SessionStore;

/**
 * A simple provisioning context for the simulated routers.
 * This just keeps track of each ProvisioningId -- it doesn't
 * do any of the "interesting" stuff that a real provisioning
 * context would do.
 */
public class SimProvisioningContext implements ProvisioningContext {
    protected SessionStore sessionStore;
    protected Map pendingObjects;
    protected boolean started;
    protected boolean terminated;

    /**
     * Only valid between startAssignment and terminateAssignment. Each call allocates a new id and
     * queues the object under it until persistPending.
     */
    public ProvisioningDescriptor getProvisioningId(PlacementDescriptor pd,
						    ProvisioningObject po) {
	if(!started)
	    throw new IllegalStateException
		("Must start context before requesting IDs");
	if(terminated)
	    throw new IllegalStateException("Context already terminated");
	SimProvisioningId id = new SimProvisioningId();
	pendingObjects.put(id, po);

	return new ProvisioningDescriptor(id);
    }

    /**
     * One-way lifecycle: new, then started, then terminated; a context is never restarted.
     */
    public void startAssignment() {
	if(terminated)
	    throw new IllegalStateException
		("Cannot restart a terminated context");

	if(started)
	    throw new IllegalStateException
		("Context already started");
	started = true;
    }

    public void terminateAssignment() {
	if(!started)
	    throw new IllegalStateException
		("Must start context before terminating it");
	// The pending queue is kept, and persistPending checks no state, so queued objects can still
	// be saved after termination.
	terminated = true;
    }

    public void persistPending() {
	// Entries are not removed after saving, so a second call writes them all again. A failure on
	// one object is logged and the rest are still saved.
	for(Iterator it = pendingObjects.entrySet().iterator();
	    it.hasNext();) {
	    Map.Entry mapEntry = (Map.Entry)it.next();
	    SimProvisioningId simId = (SimProvisioningId)mapEntry.getKey();
	    ProvisioningObject po = (ProvisioningObject)mapEntry.getValue();

	    try {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stored record is this single byte followed by the serialized object.
		bos.write(2); 

		ObjectOutputStream oos =
		    new OptimizedObjectOutputStream(bos);
		oos.writeObject(po);

		bos.close();
		
		// Save...
		sessionStore.put(simId.getId(),
				 bos.toByteArray());
	    } catch (Exception e) {
		SimRouterLoggers.errorLog.println
		    ("Cannot save provisioning object: " + e);
	    }
	}
    }

    /**
     * Not queued in pendingObjects and not checked against the lifecycle, so it is never persisted
     * here.
     */
    public ProvisioningID getAccountingId(PlacementDescriptor pd) {
	return new SimProvisioningId();
    }

    public long getInterfaceUid(InterfaceSpec interfaceSpec) {
	// Every interface gets the same uid.
	return 1;
    }

    /**
     * Moves a queued object to a new key; if nothing is queued under from, nothing happens.
     */
    private final void rekey(ProvisioningID from,
				     ProvisioningID to) {
	ProvisioningObject po = (ProvisioningObject)
	    pendingObjects.remove(from);

	if(po != null)
	    pendingObjects.put(to, po);
    }

    /**
     * Two passes over current. The first matches on template name plus equal, non-null
     * substitution lists; the second matches leftovers on template name alone. A match copies the
     * conflict's policy name into the current object and gives the pair, and its queued object,
     * the conflict's id. Each conflict and each current pair is used at most once, in list order.
     * Example: current A(t1,p1), B(t1,p2); conflict X(t1,p2), Y(t1,p9). The exact pass gives B to
     * X and the template pass gives A to Y. A single template-only pass would give A to X and B to
     * Y. The conflict list itself is not changed.
     */
    public void reconcileAssignments(List conflict,
				     List current) {
	// Work on copies of the conflicting assignments; matched
	// entries are removed from the copy
	List conflictCopy = new ArrayList(conflict.size());
	for(Iterator it = conflict.iterator();
	    it.hasNext();) {
	    AAAProvisioningPair prov = (AAAProvisioningPair)it.next();

	    conflictCopy.add(prov.clone());
	}

	// One flag per position in current, set once that pair has been matched.
	int currentSize = current.size();
	List assignedAsgns = new ArrayList(currentSize);
	for(int i = 0; i < currentSize; i++) {
	    assignedAsgns.add(new Boolean(false));
	}

	// Starts at -1 because it is incremented before use, so it equals the position in current.
	int index = -1;
	for(Iterator currentIt = current.iterator();
	    currentIt.hasNext();) {
	    index++;
	    AAAProvisioningPair pair = (AAAProvisioningPair)(currentIt.next());
	    ProvisioningID currentId = pair.getId();
	    AAAProvisioningObject currentObj = pair.getObject();
	    JuniperPolicyName currentPolicyName = currentObj.getPolicyName();
	    JuniperPolicyDefinition currentPolicyDef =
		currentObj.getPolicyDefinition();
	    JuniperTemplateName currentTemplateName = 
		currentPolicyDef.getJuniperTemplateName();
	    List currentParams = currentPolicyDef.getJuniperSubstitution();

	    for(Iterator conflictIt = conflictCopy.iterator();
		conflictIt.hasNext();) {
		AAAProvisioningPair cpair = (AAAProvisioningPair)
		    conflictIt.next();
		ProvisioningID conflictId = cpair.getId();
		AAAProvisioningObject conflictObj = cpair.getObject();
		JuniperPolicyDefinition conflictDef =
		    conflictObj.getPolicyDefinition();
		JuniperTemplateName ctName =
		    conflictDef.getJuniperTemplateName();
		List conflictParams = conflictDef.getJuniperSubstitution();
		JuniperPolicyName pname =
		    conflictDef.getJuniperPolicyName();

		// If we have a template name and parameters match,
		// then they're the same enough
		if(currentTemplateName.equals(ctName) &&
		   currentParams != null &&
		   conflictParams != null &&
		   currentParams.equals(conflictParams)) {
		    // now, copy the string value from the conflict
		    // into the current "intended" policy
		    currentPolicyName.setValue(pname.getStringValue());
		    // Rekey before the pair adopts conflictId, so a later persistPending stores the object
		    // under the conflict's id.
		    rekey(currentId, conflictId);
		    
		    // match the ID with the conflict
		    pair.setId(conflictId);
		    
		    // now, remove the conflict -- we can have only
		    // one match at most
		    conflictIt.remove();
		    
		    // no further checks needed...
		    assignedAsgns.set(index, new Boolean(true));
		    break;
		}
	    }
	}

	// For anything which wasn't matched exactly match on the template name
	index = -1;
	for(Iterator currentIt = current.iterator();
	    currentIt.hasNext();) {
	    index++;
	    AAAProvisioningPair pair = (AAAProvisioningPair)(currentIt.next());

	    // Settled in the exact pass; its conflict has already been taken from the copy.
	    if(((Boolean)assignedAsgns.get(index)).booleanValue()) {
		continue;
	    }

	    ProvisioningID currentId = pair.getId();
	    AAAProvisioningObject currentObj = pair.getObject();
	    JuniperPolicyName currentPolicyName = currentObj.getPolicyName();
	    JuniperPolicyDefinition currentPolicyDef =
		currentObj.getPolicyDefinition();
	    JuniperTemplateName currentTemplateName = 
		currentPolicyDef.getJuniperTemplateName();

	    for(Iterator conflictIt = conflictCopy.iterator();
		conflictIt.hasNext();) {
		AAAProvisioningPair cpair = (AAAProvisioningPair)
		    conflictIt.next();
		ProvisioningID conflictId = cpair.getId();
		AAAProvisioningObject conflictObj = cpair.getObject();
		JuniperPolicyDefinition conflictDef =
		    conflictObj.getPolicyDefinition();
		JuniperTemplateName ctName =
		    conflictDef.getJuniperTemplateName();
		JuniperPolicyName pname =
		    conflictDef.getJuniperPolicyName();

		// If the template names match, take the conflict
		if(currentTemplateName.equals(ctName)) {
		    // now, copy the string value from the conflict
		    // into the current "intended" policy
		    currentPolicyName.setValue(pname.getStringValue());
		    rekey(currentId, conflictId);
		    
		    // match the ID with the conflict
		    pair.setId(conflictId);
		    
		    // now, remove the conflict -- we can have only
		    // one match at most
		    conflictIt.remove();
		    
		    // no further checks needed...
		    assignedAsgns.set(index, new Boolean(true));
		    break;
		}
	    }
	}
    }

    private final void initState() {
	// A fresh context has an empty queue and has been neither started nor terminated.
	pendingObjects = new HashMap();
	started = false;
	terminated = false;
    }

    public SimProvisioningContext(SessionStore sessionStore) {
	initState();
	this.sessionStore = sessionStore;
    }
}

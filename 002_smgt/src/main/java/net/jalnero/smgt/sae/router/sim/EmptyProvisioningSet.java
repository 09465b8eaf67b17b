/*
 * Stands in as a provisioning set that carries nothing: no provisioning ids, no elements, type
 * "empty", version 1, and rebuild and toXML do no work. SimRouterDriver puts it on a SAP's
 * interface session when the policy manager returns no set, so releaseProvisioning later finds no
 * ids to remove from the store.
 */
package net.jalnero.smgt.sae.router.sim;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.lib.util.SAEObjectXMLHelper;
import net.jalnero.smgt.policy.meta.RouterInfo;
import net.jalnero.smgt.policy.po.PORetriever;
import net.jalnero.smgt.policy.po.ProvisioningSet;

/**
 * A empty provisioning set.  Use it when we have no provisioning elements.
 */
public class EmptyProvisioningSet implements ProvisioningSet {
    static final long serialVersionUID = 7583086152705342931L;

    public String getPolicyGroupName() {
	return "NN";
    }

    public List getProvisioningIds() {
	return Collections.EMPTY_LIST;
    }

    public void rebuild(PORetriever retriever,
			RouterInfo info) throws SMCException {
    }
    
    public String getType() {
	return "empty";
    }

    public Map getElements() {
	return Collections.EMPTY_MAP;
    }

    public int getVersion() { 
	return 1;
    }

    public String toString() {
	return "(empty)";
    }

    public void toXML(SAEObjectXMLHelper helper, String indent) {
	// nothing to do
    }
}

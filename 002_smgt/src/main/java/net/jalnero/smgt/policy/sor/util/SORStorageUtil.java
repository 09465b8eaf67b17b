/*
 * Builds directory repository clients from stored properties and compares the policies of two
 * clients. comparePolicies indexes each client's getPolicies result by absolute id. It then
 * reports the ids that are new, that have gone, or whose toLongString text differs.
 */
package net.jalnero.smgt.policy.sor.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.jalnero.smgt.exception.SMCException;
import net.jalnero.smgt.policy.om.PolicyObject;
import net.jalnero.smgt.policy.sor.SORClient;
import net.jalnero.smgt.policy.sor.SORClientImpl;

/** Helpers over repository clients. */
public class SORStorageUtil {

    /**
     * The properties that every client from getDirectorySorClient is built from.
     */
    private final Properties props;

    /** A client of the directory of these properties, loaded. */
    public SORClient getDirectorySorClient() throws SMCException {
        // Each call builds a new client.
        return new SORClientImpl(props);
    }

    /**
     * The DNs of the policy groups that differ between the two clients: added, removed, or with
     * other lists, rules, actions or parameters.
     */
    public static Set comparePolicies(SORClient oldSor, SORClientImpl newSor) throws SMCException {
        Map before = byDn(oldSor);
        Map after = byDn(newSor);
        Set changed = new HashSet();
        for (Iterator it = after.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            PolicyObject old = (PolicyObject) before.get(e.getKey());
            // Objects are compared only through their long text form, so a change counts only if
            // toLongString shows it.
            if (old == null || !old.toLongString().equals(((PolicyObject) e.getValue()).toLongString()))
                changed.add(e.getKey());
        }
        // This second pass adds the ids present before but missing after, which the first pass
        // cannot see.
        for (Iterator it = before.keySet().iterator(); it.hasNext();) {
            Object dn = it.next();
            if (!after.containsKey(dn))
                changed.add(dn);
        }
        return changed;
    }

    private static Map byDn(SORClient sor) throws SMCException {
        Map m = new HashMap();
        for (Iterator it = sor.getPolicies("", null).iterator(); it.hasNext();) {
            PolicyObject o = (PolicyObject) it.next();
            // If two objects share an id, the later one replaces the earlier.
            m.put(o.getAbsoluteId(), o);
        }
        return m;
    }

    public SORStorageUtil(Properties props) {
        this.props = props;
    }
}

/*
 * Holds the rules of one traffic direction, kept sorted by precedence after every addition.
 * Readers get a snapshot copy of the rules. The parameter names used by the rules and their
 * actions are gathered into a caller's set. Listings and XML add the direction to the PolicyObject
 * fields.
 */
package net.jalnero.smgt.policy.om;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A list of rules applied to the traffic in one direction of an interface. */
public class PolicyList extends PolicyObject {

    public static final String INGRESS = "ingress";
    public static final String EGRESS = "egress";

    private final String direction;
    private final List rules = new ArrayList();

    public String getDirection() {
        return direction;
    }

    /** The rules by precedence. */
    public synchronized Iterator rulesIt() {
        // A copy, so iterating it sees no later addRule and never meets the list while it is being
        // re-sorted.
        return new ArrayList(rules).iterator();
    }

    public synchronized void addRule(PolicyRule r) {
        rules.add(r);
        // Re-sorted on each add; Collections.sort is stable, so rules of equal precedence keep
        // their insertion order, and precedences 10 then 5 end as [5, 10].
        Collections.sort(rules, new Comparator() {
            public int compare(Object a, Object b) {
                return ((PolicyRule) a).getPrecedence() - ((PolicyRule) b).getPrecedence();
            }
        });
    }

    synchronized void getReferencedParams(Set names) {
        for (Iterator it = rules.iterator(); it.hasNext();)
            ((PolicyRule) it.next()).getReferencedParams(names);
    }

    protected String getTypeName() {
        return "Policy list";
    }

    protected Map getFields() {
        Map m = super.getFields();
        m.put("Direction", direction);
        return m;
    }

    public String toString() {
        return direction + " list " + getId() + rules;
    }

    public PolicyList(String name, String absoluteId, String direction) {
        super(name, absoluteId);
        this.direction = direction;
    }
}

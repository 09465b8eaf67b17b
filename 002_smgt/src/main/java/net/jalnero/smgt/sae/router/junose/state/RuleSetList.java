package net.jalnero.smgt.sae.router.junose.state;

import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import net.jalnero.smgt.policy.po.junose.JunoseProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyListEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseTargetInterfaceType;

/**
 * A list of JUNOSe_IP_PIB.JunoseIpRuleSets.
 */
class RuleSetList implements JunoseProvisioningObject, Cloneable {
    /**
     * Each key maps to itself, so an equal probe key finds the stored key and its rule set entry.
     */
    private HashMap /* RuleSetKey -> RuleSetKey */ ruleSets;
    private JunoseIpPolicyListEntry listEntry;
    private long listId;
    private boolean flagged;

    /** Provides a peek into the backing state. */
    public BaseEntry getEntry() { return this.listEntry; }

    /**
     * Tests for equality.
     * @param obj what to test (RuleSetList instance)
     * @return whether equal (not strictly)
     */
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        }
        try {
            final RuleSetList target = (RuleSetList) obj;
            // Equality looks only at the flag and the rule references. listEntry and listId are
            // ignored.
            if (this.flagged != target.flagged) {
    			return false;
        	}
            return this.ruleSets.equals(target.ruleSets);
        } catch (ClassCastException e) {
            return false;
        }
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode()
    {
        // Key hashes are summed, so the result does not depend on order, matching map equality.
        int code = this.flagged ? 1 : 0;
        for (final Iterator i = ruleSets.keySet().iterator(); i.hasNext(); ) {
            code += i.next().hashCode();
        }
        return code;
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        final StringBuffer buf = new StringBuffer("PolicyList {\nList entry=");
        buf.append(listEntry.toString()).append("\nRule references:\n");
        for (final Iterator i = ruleSets.keySet().iterator(); i.hasNext(); ) {
            buf.append(i.next().toString()).append('\n');
        }
        buf.append('}');
        return buf.toString();
    }

    /**
     * Adds a reference to a given rule to the list.
     * @param ruleId rule id
     * @param acctState accounting state (accounting vs. unrestricted)
     * @return created RuleSet if the rule at hand was not already in the list
     *         or null if the rule was already in the list
     */
    JunoseIpRuleSetEntry addRuleSet(final JunosEProvisioningId ruleId,
        final boolean acctState)
    {
        final RuleSetKey newEntry =
            new RuleSetKey(ruleId.asPrid(), acctState);
        // A listId of 0 means the router has not assigned one yet. setListId later stamps the ID
        // onto every existing entry.
        if (listId > 0L) {
            newEntry.getRuleSetEntry().junoseIpRuleSetListId.setValue(listId);
        }
        // A duplicate, meaning the same prid and accounting state, keeps the existing entry and
        // returns null.
        if (! ruleSets.containsKey(newEntry)) {
            ruleSets.put(newEntry, newEntry);
            return newEntry.getRuleSetEntry();
        }
        return null;
    }

    /**
     * Add a pre-built rule set entry.
     * @param newEntry JunoseIpRuleSetEntry
     * @return whether entry was added
     */
    boolean addRuleSetEntry(final JunoseIpRuleSetEntry newEntry)
    {
        final RuleSetKey newKey = new RuleSetKey(newEntry);
        if (! ruleSets.containsKey(newKey)) {
            ruleSets.put(newKey, newKey);
            return true;
        }
        return false;
    }

    /**
     * Removes a reference to a given rule from the list.
     * @param ruleId the rule's primary key
     * @param acctState accounting state (accounting or acct-unrestricted)
     * @return the now-defunct RuleSet associated to the rule (and state)
     *         or null if it had no reference
     */
    JunoseIpRuleSetEntry removeRuleSet(
        final JunosEProvisioningId ruleId, final boolean acctState)
    {
        final RuleSetKey target = new RuleSetKey(ruleId.asPrid(),
            acctState);
        final RuleSetKey removed = (RuleSetKey) ruleSets.remove(target);
        if (removed == null) {
            return null;
        }
        return removed.getRuleSetEntry();
    }

    /**
     * Tests whether the list references a given rule in either state (accounting or acct-unrestricted).
     * @param ruleId {@link JunosEProvisioningId}
     * @return whether it contains a reference
     */
    boolean hasRuleSet(final JunosEProvisioningId ruleId)
    {
        // The key includes the accounting state, so both states have to be probed.
        RuleSetKey target =
            new RuleSetKey(ruleId.asPrid(), false);
        if (ruleSets.containsKey(target)) {
            return true;
        }
        target = new RuleSetKey(ruleId.asPrid(), true);
        return ruleSets.containsKey(target);
    }

    /**
     * Updates the list's router-assigned ID.
     * @param listId the instance ID assigned by the router
     */
    void setListId(final InstanceId listId) {
        this.listId = listId.getValue();
        listEntry.junoseIpPolicyListPrid.setValue(listId.getValue());
        listEntry.junoseIpPolicyListListId.setValue(listId.getValue());
        final Set set = this.ruleSets.keySet();
        final Iterator it = set.iterator();
        while (it.hasNext()) {
            final RuleSetKey next = (RuleSetKey) it.next();
            next.getRuleSetEntry().junoseIpRuleSetListId.setValue(
                listId.getValue());
        }
    }

    Iterator iterator()
    {
        final Iterator it = this.ruleSets.keySet().iterator();
        return new Iterator() {
            public final boolean hasNext() { return it.hasNext(); }
            public final Object next() {
                return ((RuleSetKey) it.next()).getRuleSetEntry();
            }
            public final void remove() {
                throw new UnsupportedOperationException("Remove not allowed");
            }
        };
    }

    /**
     * Creates a duplicate of this list and sets the router-assigned ID of the list to '0'.
     * @return deeply-cloned list
     */
    protected RuleSetList copy()
    {
        final RuleSetList copy =
            new RuleSetList(this.listEntry.junoseIpPolicyListIfType);
        final Iterator i = this.ruleSets.keySet().iterator();
        while (i.hasNext()) {
            final RuleSetKey nextKey = (RuleSetKey) i.next();
            copy.addRuleSet(JunosEProvisioningId.
                createJunosEProvisioningId(nextKey.prid),
                nextKey.local);
        }
        return copy;
    }

    /**
     * Tests whether the list contains rule references.
     * @return whether it does not
     */
    boolean isEmpty() { return this.ruleSets.isEmpty(); }
    boolean isFlagged() { return flagged; }

    /** Sets the flag of this list. */
    void setFlagged() { this.flagged = true; }

    /**
     * {@inheritDoc}
     */
    public Object clone()
    {
        try {
            final RuleSetList copy = (RuleSetList) super.clone();
            // Only the map is cloned. Its keys and their entries, and listEntry, are still shared
            // with the original.
            copy.ruleSets = (HashMap) this.ruleSets.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private final void clearFlagged() { this.flagged = false; }

    RuleSetList(final JunoseTargetInterfaceType intfType) {
        clearFlagged();
        // Iteration follows insertion order, and toString and iterator depend on that.
        this.ruleSets = new LinkedHashMap(31);
        this.listEntry = new JunoseIpPolicyListEntry();
        this.listEntry.junoseIpPolicyListIfType.setValue(intfType.getValue());
        this.listId = 0L;
    }

    RuleSetList(final JunoseIpPolicyListEntry entry) {
        clearFlagged();
        this.listEntry = entry;
        this.ruleSets = new LinkedHashMap(31);
        this.listId = this.listEntry.junoseIpPolicyListPrid.getValue();
    }

    private static final class RuleSetKey {
        private final Prid prid;
        private final boolean local;
        private final JunoseIpRuleSetEntry ruleSetEntry;

        /**
         * {@inheritDoc}
         */
        public final boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            final RuleSetKey that = (RuleSetKey) obj;
            return this.local == that.local && this.prid.equals(that.prid);
        }

        /**
         * {@inheritDoc}
         */
        public final int hashCode()
        {
            final IntBuffer pridBuf = this.prid.getBuffer();
            // A prid without a buffer hashes to 0.
            if (pridBuf == null) {
                return 0;
            }
            int sum = 0;
            final int limit = pridBuf.limit();
            // Only the last five ints before limit are summed, each weighted by its distance from
            // limit. For limit 8, indices 3 to 7 get weights 5, 4, 3, 2, 1. Absolute get leaves
            // the buffer position unchanged.
            for (int i =
                pridBuf.remaining() < 5 ? pridBuf.position() : limit - 5;
                i < limit;
                i++) {
                sum += pridBuf.get(i) * (limit - i);
            }
            return sum;
        }

        private final JunoseIpRuleSetEntry getRuleSetEntry()
        {
            return ruleSetEntry;
        }

        /**
         * {@inheritDoc}
         */
        public final String toString()
        {
            return this.ruleSetEntry.toString();
        }

        private RuleSetKey(final Prid prid, final boolean local) {
            this.prid = prid;
            this.local = local;
            this.ruleSetEntry = new JunoseIpRuleSetEntry();
            // local true stores 1 and false stores 2. The other constructor reads only 1 as local.
            this.ruleSetEntry.junoseIpRuleSetAccounting.setValue(2 -
                (local ? 1 : 0));
            this.ruleSetEntry.junoseIpRuleSetRule = prid;
        }

        private RuleSetKey(final JunoseIpRuleSetEntry ruleSetEntry) {
            this.ruleSetEntry = ruleSetEntry;
            this.prid = ruleSetEntry.junoseIpRuleSetRule;
            // Any accounting value other than 1 counts as not local.
            this.local = ruleSetEntry.junoseIpRuleSetAccounting.getValue() == 1L;
        }
    }
}

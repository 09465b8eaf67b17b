/*
 * Tests RuleSetList against one interface type: one rule set per PRID and accounting flag, with a
 * repeated pair refused. Entries start with list id 0 and all take the list id once setListId is
 * called. A copy's first entry reads 0 again, and removing one pair keeps the rule's other state.
 */
package net.jalnero.smgt.sae.router.junose.state;

import static org.junit.Assert.*;

import java.util.Iterator;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleFilterEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseTargetInterfaceType;

import org.junit.Test;

/** A policy list's rule sets: one per rule and accounting state, stamped with the list's id. */
public class RuleSetListTest {

    /**
     * Builds a provisioning id from the filter-entry OID plus an instance, so two calls with the
     * same instance must count as the same rule for the duplicate check below to return null.
     */
    private static JunosEProvisioningId rule(int instance) {
        return JunosEProvisioningId.createJunosEProvisioningId(
            new Prid(JunoseIpPolicyRuleFilterEntry.oid + "." + instance));
    }

    @Test(timeout = 5000)
    public void ruleSetsAreKeyedByRuleAndStateAndCarryTheRouterAssignedListId() {
        RuleSetList list = new RuleSetList(new JunoseTargetInterfaceType(2));
        JunoseIpRuleSetEntry first = list.addRuleSet(rule(5), true);
        assertNotNull(first);
        assertNull("same rule and state twice", list.addRuleSet(rule(5), true));
        assertNotNull("other accounting state", list.addRuleSet(rule(5), false));
        // Before setListId the entry carries list id 0, and accounting true is held as 1.
        assertEquals(0, first.junoseIpRuleSetListId.getValue());
        assertEquals(1, first.junoseIpRuleSetAccounting.getValue());

        list.setListId(new InstanceId(42));
        JunoseIpRuleSetEntry later = list.addRuleSet(rule(6), false);
        // The loop covers all three entries, the two added before setListId too, so setting the id
        // restamps entries already in the list.
        for (Iterator i = list.iterator(); i.hasNext();)
            assertEquals(42, ((JunoseIpRuleSetEntry) i.next()).junoseIpRuleSetListId.getValue());
        // An entry added after setListId also has the list id as its tag id.
        assertEquals(42, later.getTagId().getValue());

        RuleSetList copy = list.copy();
        assertTrue(copy.hasRuleSet(rule(6)));
        // The copy still holds rule 6, yet its first entry reads list id 0, not 42.
        assertEquals(0, ((JunoseIpRuleSetEntry) copy.iterator().next()).junoseIpRuleSetListId.getValue());
        // Removing rule 5 with accounting off works once and returns null the second time, while
        // rule 5 stays present through its accounting-on rule set.
        assertNotNull(list.removeRuleSet(rule(5), false));
        assertNull(list.removeRuleSet(rule(5), false));
        assertTrue(list.hasRuleSet(rule(5)));
    }
}

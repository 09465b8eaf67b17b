package net.jalnero.smgt.sae.router.junose.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpPolicyRuleFilterEntry;
import net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB.JunoseIpRuleSetEntry;

import org.junit.Test;

/** A table owns the PRIDs of its own class: its OID followed by an instance. */
public class AtomTableTest {

    @Test(timeout = 5000)
    public void ownsThePridsOfItsClassOnly() {
        AtomTable table = new AtomTable(JunoseIpRuleSetEntry.oid, true);
        assertTrue(table.ownsPrid(new Prid(JunoseIpRuleSetEntry.oid + ".7")));
        assertFalse(table.ownsPrid(new Prid(JunoseIpPolicyRuleFilterEntry.oid + ".7")));
    }
}

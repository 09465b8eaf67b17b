/*
 * Describes one rule set instance: its instance id, a TagId grouping it into a list, a Prid
 * pointing at a rule instance and an accounting enumeration. The class registers its PRC OID once
 * when initialised, and getOid returns the same string.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagId;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;

/** JUNOSe-IP-PIB JunoseIpRuleSetEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.5.1. */
public class JunoseIpRuleSetEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.5.1";

    static {
        register(oid, JunoseIpRuleSetEntry.class);
    }

    public InstanceId junoseIpRuleSetPrid = new InstanceId();
    public TagId junoseIpRuleSetListId = new TagId();
    public Prid junoseIpRuleSetRule = new Prid();
    public Enumeration junoseIpRuleSetAccounting = new Enumeration();

    public String getOid() {
        return oid;
    }
}

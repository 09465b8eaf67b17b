/*
 * Registers a PRC whose instances carry one InstanceId field, handing its OID and class to
 * BaseEntry.register when the class initializes; getOid gives back that same OID from every
 * instance.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;

/** JUNOSe-IP-PIB JunoseIpPolicyRuleColorMarkEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.36.1. */
public class JunoseIpPolicyRuleColorMarkEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.36.1";

    static {
        register(oid, JunoseIpPolicyRuleColorMarkEntry.class);
    }

    public InstanceId junoseIpPolicyRuleColorMarkPrid = new InstanceId();

    public String getOid() {
        return oid;
    }
}

/*
 * Holds one rate-limit rule instance whose Prid field junoseIpPolicyRuleRateLimitProfile points to
 * another entry. A BaseEntry field holds that entry, and a setter passes it to
 * BaseEntry.setReference under the Prid field's name. Registration runs at class initialization,
 * and getOid returns the static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpPolicyRuleRateLimitEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.16.1. */
public class JunoseIpPolicyRuleRateLimitEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.16.1";

    static {
        register(oid, JunoseIpPolicyRuleRateLimitEntry.class);
    }

    public InstanceId junoseIpPolicyRuleRateLimitPrid = new InstanceId();
    public Prid junoseIpPolicyRuleRateLimitProfile = new Prid();
    /**
     * Null on a new instance, as it has no initializer.
     */
    public BaseEntry junoseIpPolicyRuleRateLimitProfileEntRef;

    public String getOid() {
        return oid;
    }

    public void setjunoseIpPolicyRuleRateLimitProfile(BaseEntry entry) {
        setReference("junoseIpPolicyRuleRateLimitProfile", entry);
    }
}

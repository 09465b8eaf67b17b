/*
 * Holds one rate-limit profile: committed and peak rates with their burst sizes as Unsigned32
 * values, and three Enumeration actions for committed, conformed and exceeded traffic. The class
 * registers its OID with BaseEntry at initialization, and getOid returns that static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;

/** JUNOSe-IP-PIB JunoseIpPolicyRateLimitProfileEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.15.1. */
public class JunoseIpPolicyRateLimitProfileEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.15.1";

    static {
        register(oid, JunoseIpPolicyRateLimitProfileEntry.class);
    }

    public InstanceId junoseIpPolicyRateLimitProfilePrid = new InstanceId();
    /**
     * The four rate and burst values are independent fields; nothing in this class relates the
     * peak pair to the committed pair.
     */
    public Unsigned32 junoseIpPolicyRateLimitProfileCommittedRate = new Unsigned32();
    public Unsigned32 junoseIpPolicyRateLimitProfileCommittedBurst = new Unsigned32();
    public Unsigned32 junoseIpPolicyRateLimitProfilePeakRate = new Unsigned32();
    public Unsigned32 junoseIpPolicyRateLimitProfilePeakBurst = new Unsigned32();
    public Enumeration junoseIpPolicyRateLimitProfileCommittedAction = new Enumeration();
    public Enumeration junoseIpPolicyRateLimitProfileConformedAction = new Enumeration();
    public Enumeration junoseIpPolicyRateLimitProfileExceedAction = new Enumeration();

    public String getOid() {
        return oid;
    }
}

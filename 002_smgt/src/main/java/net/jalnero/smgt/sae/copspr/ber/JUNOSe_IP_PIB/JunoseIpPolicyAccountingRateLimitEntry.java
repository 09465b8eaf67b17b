/*
 * Holds one rate-limit accounting instance: the rule Prid, the attachment side, and six Counter64
 * counters that give packets and bytes for green, yellow and red traffic. The static block
 * registers the OID with BaseEntry at class initialization, and getOid returns that static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.Counter64;

/** JUNOSe-IP-PIB JunoseIpPolicyAccountingRateLimitEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.10.1. */
public class JunoseIpPolicyAccountingRateLimitEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.10.1";

    static {
        register(oid, JunoseIpPolicyAccountingRateLimitEntry.class);
    }

    public InstanceId junoseIpPolicyAccountingRateLimitPrid = new InstanceId();
    public Prid junoseIpPolicyAccountingRateLimitRule = new Prid();
    public JunoseIpAttachmentPoint junoseIpPolicyAccountingRateLimitSide = new JunoseIpAttachmentPoint();
    /**
     * Each colour has a packets counter followed by its bytes counter. The six are independent
     * fields, so a reader sums any total, e.g. 10 green + 5 yellow + 2 red packets gives 17.
     */
    public Counter64 junoseIpPolicyAccountingRateLimitGreenPackets = new Counter64();
    public Counter64 junoseIpPolicyAccountingRateLimitGreenBytes = new Counter64();
    public Counter64 junoseIpPolicyAccountingRateLimitYellowPackets = new Counter64();
    public Counter64 junoseIpPolicyAccountingRateLimitYellowBytes = new Counter64();
    public Counter64 junoseIpPolicyAccountingRateLimitRedPackets = new Counter64();
    public Counter64 junoseIpPolicyAccountingRateLimitRedBytes = new Counter64();

    public String getOid() {
        return oid;
    }
}

/*
 * Holds one policy-accounting instance: a Prid for the rule, a JunoseIpAttachmentPoint for the
 * side, and Counter64 packet and byte counts. The side uses the package's Enumeration subtype
 * rather than a plain Enumeration. The class registers its OID with BaseEntry at class
 * initialization, and getOid returns the shared static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.Counter64;

/** JUNOSe-IP-PIB JunoseIpPolicyAccountingEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.9.1. */
public class JunoseIpPolicyAccountingEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.9.1";

    static {
        register(oid, JunoseIpPolicyAccountingEntry.class);
    }

    public InstanceId junoseIpPolicyAccountingPrid = new InstanceId();
    public Prid junoseIpPolicyAccountingRule = new Prid();
    public JunoseIpAttachmentPoint junoseIpPolicyAccountingSide = new JunoseIpAttachmentPoint();
    public Counter64 junoseIpPolicyAccountingPackets = new Counter64();
    public Counter64 junoseIpPolicyAccountingBytes = new Counter64();

    public String getOid() {
        return oid;
    }
}

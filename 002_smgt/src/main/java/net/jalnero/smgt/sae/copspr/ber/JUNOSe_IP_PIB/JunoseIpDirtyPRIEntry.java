/*
 * Holds one JunoseIpDirtyPRIEntry instance: its InstanceId, a Prid identifier and an Enumeration
 * for the attempted operation, all non-null from construction. The class registers its OID with
 * BaseEntry at class initialization, and getOid returns that static value.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;

/** JUNOSe-IP-PIB JunoseIpDirtyPRIEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.12.1. */
public class JunoseIpDirtyPRIEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.12.1";

    static {
        register(oid, JunoseIpDirtyPRIEntry.class);
    }

    public InstanceId junoseIpDirtyPRIPrid = new InstanceId();
    public Prid junoseIpDirtyPRIIdentifier = new Prid();
    public Enumeration junoseIpDirtyPRIPridAttemptedOp = new Enumeration();

    public String getOid() {
        return oid;
    }
}

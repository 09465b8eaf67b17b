/*
 * Holds one JunoseIpPRIRemovalEntry instance: its InstanceId plus a Prid identifier, both non-null
 * from construction. The class registers its OID with BaseEntry at initialization, and getOid
 * returns that static value.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpPRIRemovalEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.13.1. */
public class JunoseIpPRIRemovalEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.13.1";

    static {
        register(oid, JunoseIpPRIRemovalEntry.class);
    }

    public InstanceId junoseIpPRIRemovalPrid = new InstanceId();
    public Prid junoseIpPRIRemovalIdentifier = new Prid();

    public String getOid() {
        return oid;
    }
}

/*
 * Describes one replication instance of the JUNOSe-IP-PIB: an instance id and an unsigned 32-bit
 * transaction id, both created empty, with the class registered under its PRC OID once when it is
 * initialised.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;

/** JUNOSe-IP-PIB JunoseIpReplicationEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.14.1. */
public class JunoseIpReplicationEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.14.1";

    static {
        register(oid, JunoseIpReplicationEntry.class);
    }

    public InstanceId junoseIpReplicationPrid = new InstanceId();
    public Unsigned32 junoseIpReplicationTransactionId = new Unsigned32();

    public String getOid() {
        return oid;
    }
}

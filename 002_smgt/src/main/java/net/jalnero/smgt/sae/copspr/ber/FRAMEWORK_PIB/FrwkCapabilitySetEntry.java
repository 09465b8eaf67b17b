/*
 * Registers this PRC's OID with BaseEntry when the class loads; until then, BaseEntry.instantiate
 * rejects that OID. Its three BER attributes are encoded and decoded in declaration order.
 */
package net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** FRAMEWORK-PIB FrwkCapabilitySetEntry: a provisioning instance of PRC 1.3.6.1.2.2.1.1.3.1. */
public class FrwkCapabilitySetEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.2.2.1.1.3.1";

    static {
        register(oid, FrwkCapabilitySetEntry.class);
    }

    /**
     * Because this field is typed InstanceId, getInstanceId and setInstanceId use it instead of
     * BaseEntry's private instanceId.
     */
    public InstanceId frwkCapabilitySetPrid = new InstanceId();
    public DisplayString frwkCapabilitySetName = new DisplayString();
    public Prid frwkCapabilitySetCapability = new Prid();

    public String getOid() {
        return oid;
    }
}

/*
 * Registers this PRC's OID with BaseEntry when the class loads, so instantiate can build it from a
 * Prid. Its four attributes form the EPD in declaration order.
 */
package net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** FRAMEWORK-PIB FrwkDeviceIdEntry: a provisioning instance of PRC 1.3.6.1.2.2.1.1.2.1. */
public class FrwkDeviceIdEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.2.2.1.1.2.1";

    static {
        register(oid, FrwkDeviceIdEntry.class);
    }

    public InstanceId frwkDeviceIdPrid = new InstanceId();
    public DisplayString frwkDeviceIdDescr = new DisplayString();
    /**
     * This attribute starts at 0 rather than null, so write emits 0x42 0x01 0x00 for it until a
     * value is set.
     */
    public Unsigned32 frwkDeviceIdMaxMsg = new Unsigned32();
    public Unsigned32 frwkDeviceIdMaxContexts = new Unsigned32();

    public String getOid() {
        return oid;
    }
}

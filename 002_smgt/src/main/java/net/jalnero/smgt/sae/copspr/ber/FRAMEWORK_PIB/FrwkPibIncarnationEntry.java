/*
 * Registers this PRC's OID with BaseEntry when the class loads, so instantiate can build it from a
 * Prid. Its five attributes form the EPD in declaration order.
 */
package net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;
import net.jalnero.smgt.sae.copspr.ber.OctetString;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** FRAMEWORK-PIB FrwkPibIncarnationEntry: a provisioning instance of PRC 1.3.6.1.2.2.1.1.1.1. */
public class FrwkPibIncarnationEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.2.2.1.1.1.1";

    static {
        register(oid, FrwkPibIncarnationEntry.class);
    }

    /**
     * Because this field is typed InstanceId, BaseEntry reads and sets the instance id through it.
     */
    public InstanceId frwkPibIncarnationPrid = new InstanceId();
    public DisplayString frwkPibIncarnationName = new DisplayString();
    public OctetString frwkPibIncarnationId = new OctetString();
    /**
     * Encoded with tag 0x02; its initial value 0 is written as 0x02 0x01 0x00.
     */
    public Enumeration frwkPibIncarnationLongevity = new Enumeration();
    public Unsigned32 frwkPibIncarnationTtl = new Unsigned32();

    public String getOid() {
        return oid;
    }
}

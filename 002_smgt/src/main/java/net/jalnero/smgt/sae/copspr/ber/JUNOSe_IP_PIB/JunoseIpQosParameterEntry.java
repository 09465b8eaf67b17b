/*
 * Describes one QoS parameter instance of the JUNOSe-IP-PIB: an instance id, a text name and an
 * unsigned 32-bit value, each a public BER field created empty, plus the PRC OID that getOid
 * reports.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** JUNOSe-IP-PIB JunoseIpQosParameterEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.19.1. */
public class JunoseIpQosParameterEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.19.1";

    static {
        // Runs once, at class initialisation, with the value oid holds at that moment; a later
        // assignment to the non-final oid changes getOid but not this registration.
        register(oid, JunoseIpQosParameterEntry.class);
    }

    public InstanceId junoseIpQosParameterPrid = new InstanceId();
    public DisplayString junoseIpQosParameterName = new DisplayString();
    public Unsigned32 junoseIpQosParameterValue = new Unsigned32();

    public String getOid() {
        return oid;
    }
}

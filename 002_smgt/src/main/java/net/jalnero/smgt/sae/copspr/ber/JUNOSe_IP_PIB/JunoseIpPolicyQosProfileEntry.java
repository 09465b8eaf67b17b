/*
 * Holds one QoS-profile instance: its InstanceId and a DisplayString name, both built with
 * no-argument constructors. The class registers its OID with BaseEntry at class initialization,
 * and getOid returns it.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC.DisplayString;

/** JUNOSe-IP-PIB JunoseIpPolicyQosProfileEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.17.1. */
public class JunoseIpPolicyQosProfileEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.17.1";

    static {
        register(oid, JunoseIpPolicyQosProfileEntry.class);
    }

    public InstanceId junoseIpPolicyQosProfilePrid = new InstanceId();
    public DisplayString junoseIpPolicyQosProfileName = new DisplayString();

    public String getOid() {
        return oid;
    }
}

/*
 * Describes one QoS parameter list instance: its own instance id and a Prid naming a QoS profile
 * instance. setjunoseIpQosParameterListQosProfileId fills that Prid from a BaseEntry through the
 * inherited setReference.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpQosParameterListEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.18.1. */
public class JunoseIpQosParameterListEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.18.1";
    public static String junoseIpQosParameterListQosProfileIdEntOid;

    static {
        register(oid, JunoseIpQosParameterListEntry.class);
    }

    public InstanceId junoseIpQosParameterListPrid = new InstanceId();
    public Prid junoseIpQosParameterListQosProfileId = new Prid();
    public BaseEntry junoseIpQosParameterListQosProfileIdEntRef;

    public String getOid() {
        return oid;
    }

    /**
     * Passes setReference the name of the Prid field declared above, spelled exactly as that
     * field, together with the entry.
     */
    public void setjunoseIpQosParameterListQosProfileId(BaseEntry entry) {
        setReference("junoseIpQosParameterListQosProfileId", entry);
    }
}

/*
 * Holds one QoS-attachment instance whose Prid profile identifier has a BaseEntry companion for
 * the referenced entry. setjunoseIpQosAttachmentProfileId passes that entry to
 * BaseEntry.setReference under the Prid field's name. The class registers its OID at
 * initialization, and getOid returns it.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpQosAttachmentEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.7.1. */
public class JunoseIpQosAttachmentEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.7.1";

    static {
        register(oid, JunoseIpQosAttachmentEntry.class);
    }

    public InstanceId junoseIpQosAttachmentPrid = new InstanceId();
    public Prid junoseIpQosAttachmentProfileId = new Prid();
    /**
     * Null on a new instance, as it has no initializer.
     */
    public BaseEntry junoseIpQosAttachmentProfileIdEntRef;

    public String getOid() {
        return oid;
    }

    public void setjunoseIpQosAttachmentProfileId(BaseEntry entry) {
        setReference("junoseIpQosAttachmentProfileId", entry);
    }
}

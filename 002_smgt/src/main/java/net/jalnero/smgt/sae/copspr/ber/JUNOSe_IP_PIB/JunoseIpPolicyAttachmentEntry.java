/*
 * Holds one policy-attachment instance: an attachment side and a Prid list identifier, paired with
 * a BaseEntry field for the entry it points to. setjunoseIpPolicyAttachmentListId passes that
 * entry to BaseEntry.setReference, naming the Prid field as a string literal. Registration with
 * BaseEntry runs at class initialization, and getOid returns the static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpPolicyAttachmentEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.6.1. */
public class JunoseIpPolicyAttachmentEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.6.1";

    static {
        register(oid, JunoseIpPolicyAttachmentEntry.class);
    }

    public InstanceId junoseIpPolicyAttachmentPrid = new InstanceId();
    public JunoseIpAttachmentPoint junoseIpPolicyAttachmentSide = new JunoseIpAttachmentPoint();
    public Prid junoseIpPolicyAttachmentListId = new Prid();
    public BaseEntry junoseIpPolicyAttachmentListIdEntRef;

    public String getOid() {
        return oid;
    }

    public void setjunoseIpPolicyAttachmentListId(BaseEntry entry) {
        setReference("junoseIpPolicyAttachmentListId", entry);
    }
}

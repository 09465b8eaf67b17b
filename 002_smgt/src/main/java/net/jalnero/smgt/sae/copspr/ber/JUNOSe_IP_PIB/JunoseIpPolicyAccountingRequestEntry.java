/*
 * Holds one accounting-request instance: an attachment side and a Prid reference, with a BaseEntry
 * companion field for the referenced entry. setjunoseIpPolicyAccountingRequestRef passes an entry
 * to BaseEntry.setReference under the Prid field's name. The class registers its OID at
 * initialization, and getOid returns it.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpPolicyAccountingRequestEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.11.1. */
public class JunoseIpPolicyAccountingRequestEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.11.1";

    static {
        register(oid, JunoseIpPolicyAccountingRequestEntry.class);
    }

    public InstanceId junoseIpPolicyAccountingRequestPrid = new InstanceId();
    public JunoseIpAttachmentPoint junoseIpPolicyAccountingRequestSide = new JunoseIpAttachmentPoint();
    public Prid junoseIpPolicyAccountingRequestRef = new Prid();
    /**
     * Null on a new instance, as it has no initializer.
     */
    public BaseEntry junoseIpPolicyAccountingRequestRefEntRef;

    public String getOid() {
        return oid;
    }

    public void setjunoseIpPolicyAccountingRequestRef(BaseEntry entry) {
        setReference("junoseIpPolicyAccountingRequestRef", entry);
    }
}

/*
 * Holds one policy-list instance: its InstanceId, a TagReferenceId list identifier and a
 * JunoseTargetInterfaceType, all non-null from construction. Unlike the Prid references in other
 * entries, the TagReferenceId has no companion BaseEntry field or setter. Registration runs at
 * class initialization, and getOid returns the static OID.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.TagReferenceId;

/** JUNOSe-IP-PIB JunoseIpPolicyListEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.4.1. */
public class JunoseIpPolicyListEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.4.1";

    static {
        register(oid, JunoseIpPolicyListEntry.class);
    }

    public InstanceId junoseIpPolicyListPrid = new InstanceId();
    public TagReferenceId junoseIpPolicyListListId = new TagReferenceId();
    public JunoseTargetInterfaceType junoseIpPolicyListIfType = new JunoseTargetInterfaceType();

    public String getOid() {
        return oid;
    }
}

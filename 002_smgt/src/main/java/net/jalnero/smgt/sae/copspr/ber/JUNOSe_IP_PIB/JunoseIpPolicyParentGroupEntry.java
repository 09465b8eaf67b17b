/*
 * Holds one parent-group instance whose Prid points to another entry. A BaseEntry field holds that
 * entry, and a setter passes it to BaseEntry.setReference under the Prid field's name. The class
 * registers its OID with BaseEntry at initialization, and getOid returns it.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;

/** JUNOSe-IP-PIB JunoseIpPolicyParentGroupEntry: a provisioning instance of PRC 1.3.6.1.4.1.9999.2.1.20.1. */
public class JunoseIpPolicyParentGroupEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.4.1.9999.2.1.20.1";
    public static String junoseIpPolicyParentGroupParentGroupEntOid;

    static {
        register(oid, JunoseIpPolicyParentGroupEntry.class);
    }

    public InstanceId junoseIpPolicyParentGroupPrid = new InstanceId();
    public Prid junoseIpPolicyParentGroupParentGroup = new Prid();
    /**
     * Null until assigned, having no initializer.
     */
    public BaseEntry junoseIpPolicyParentGroupParentGroupEntRef;

    public String getOid() {
        return oid;
    }

    public void setjunoseIpPolicyParentGroupParentGroup(BaseEntry entry) {
        setReference("junoseIpPolicyParentGroupParentGroup", entry);
    }
}

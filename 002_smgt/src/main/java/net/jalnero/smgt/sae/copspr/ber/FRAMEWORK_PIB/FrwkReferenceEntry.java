/*
 * Holds one FRAMEWORK-PIB reference instance as public typed fields, and passes its OID and class
 * to BaseEntry.register when the class is initialized. getOid returns that static OID from every
 * instance. The Prid field frwkReferenceInstance has a BaseEntry companion, and
 * setfrwkReferenceInstance hands a target entry to BaseEntry.setReference under that Prid field's
 * name.
 */
package net.jalnero.smgt.sae.copspr.ber.FRAMEWORK_PIB;

import net.jalnero.smgt.sae.copspr.ber.BaseEntry;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.InstanceId;
import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC.Prid;
import net.jalnero.smgt.sae.copspr.ber.Enumeration;
import net.jalnero.smgt.sae.copspr.ber.OctetString;

/** FRAMEWORK-PIB FrwkReferenceEntry: a provisioning instance of PRC 1.3.6.1.2.2.1.1.4.1. */
public class FrwkReferenceEntry extends BaseEntry {
    static final long serialVersionUID = 1L;

    public static String oid = "1.3.6.1.2.2.1.1.4.1";

    static {
        register(oid, FrwkReferenceEntry.class);
    }

    public InstanceId frwkReferencePrid = new InstanceId();
    public Prid frwkReferenceInstance = new Prid();
    /**
     * Null on a new instance, because unlike the value fields around it this one has no
     * initializer.
     */
    public BaseEntry frwkReferenceInstanceEntRef;
    public Enumeration frwkReferenceClientType = new Enumeration();
    public OctetString frwkReferenceClientHandle = new OctetString();

    public String getOid() {
        return oid;
    }

    public void setfrwkReferenceInstance(BaseEntry entry) {
        setReference("frwkReferenceInstance", entry);
    }
}

package net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC;

import net.jalnero.smgt.sae.copspr.ber.ObjectIdentifier;

/**
 * COPS-PR-SPPI-TC Prid: the OID of a provisioning instance, that is its class's entry OID
 * followed by the instance number.
 */
public class Prid extends ObjectIdentifier {
    static final long serialVersionUID = 1L;

    public Prid() {
    }

    public Prid(String oid) {
        super(oid);
    }

    /** The OID of the PRC (all but the last sub-identifier). */
    public String getClassOid() {
        return new ObjectIdentifier(getBuffer(), ids.length - 1).getStringValue();
    }

    /** The instance number (the last sub-identifier). */
    public long getInstance() {
        return ids.length == 0 ? 0 : ids[ids.length - 1] & 0xffffffffL;
    }
}

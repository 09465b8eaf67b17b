/*
 * Represents the grouped Juniper AVP with code 2026, which holds any number of policy names and
 * nothing else.
 */
package net.jalnero.smgt.diameter.avp;

import java.util.List;

/** The JuniperPolicyRemove AVP (code 2026, vendor-specific, Grouped). */
public class JuniperPolicyRemove extends GroupedType {

    public static final int CODE = 2026;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyRemove() {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    public List getJuniperPolicyName() {
        return getAll(JuniperPolicyName.KEY);
    }

    /**
     * Appends through addAVP so several names can accumulate; getJuniperPolicyName returns them as
     * a raw List.
     */
    public void addJuniperPolicyName(JuniperPolicyName avp) {
        addAVP(avp);
    }
}

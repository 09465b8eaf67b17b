/*
 * Represents the grouped Juniper AVP with code 2023, which collects any number of policy names and
 * policy definitions, each appended through addAVP.
 */
package net.jalnero.smgt.diameter.avp;

import java.util.List;

/** The JuniperPolicyInstall AVP (code 2023, vendor-specific, Grouped). */
public class JuniperPolicyInstall extends GroupedType {

    public static final int CODE = 2023;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyInstall() {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    /**
     * Returns what getAll finds under the policy-name KEY as a raw List, so callers cast each
     * element to JuniperPolicyName.
     */
    public List getJuniperPolicyName() {
        return getAll(JuniperPolicyName.KEY);
    }

    public void addJuniperPolicyName(JuniperPolicyName avp) {
        addAVP(avp);
    }

    public void addJuniperPolicyDefinition(JuniperPolicyDefinition avp) {
        addAVP(avp);
    }
}

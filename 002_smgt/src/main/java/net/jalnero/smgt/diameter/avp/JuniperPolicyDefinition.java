/*
 * Represents the grouped Juniper AVP with code 2019, which bundles one policy name, one template
 * name and any number of substitution strings, each found by its class's KEY.
 */
package net.jalnero.smgt.diameter.avp;

import java.util.List;

/** The JuniperPolicyDefinition AVP (code 2019, vendor-specific, Grouped). */
public class JuniperPolicyDefinition extends GroupedType {

    public static final int CODE = 2019;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyDefinition() {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    public JuniperPolicyName getJuniperPolicyName() {
        return (JuniperPolicyName) get(JuniperPolicyName.KEY);
    }

    public void setJuniperPolicyName(JuniperPolicyName avp) {
        set(JuniperPolicyName.KEY, avp);
    }

    public JuniperTemplateName getJuniperTemplateName() {
        return (JuniperTemplateName) get(JuniperTemplateName.KEY);
    }

    public void setJuniperTemplateName(JuniperTemplateName avp) {
        set(JuniperTemplateName.KEY, avp);
    }

    /**
     * Returns what getAll finds under the substitution KEY as a raw List, so callers cast each
     * element to JuniperSubstitution.
     */
    public List getJuniperSubstitution() {
        return getAll(JuniperSubstitution.KEY);
    }

    /**
     * Uses addAVP rather than set, since this is the child that may repeat; the entries come back
     * through getJuniperSubstitution.
     */
    public void addJuniperSubstitution(JuniperSubstitution avp) {
        addAVP(avp);
    }
}

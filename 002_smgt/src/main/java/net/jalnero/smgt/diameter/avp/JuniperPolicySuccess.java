/*
 * Represents the grouped Juniper AVP with code 2027, read through getters for the policy name,
 * service correlation id and policy action, each found by its class's KEY.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperPolicySuccess AVP (code 2027, vendor-specific, Grouped). */
public class JuniperPolicySuccess extends GroupedType {

    public static final int CODE = 2027;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicySuccess() {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    /**
     * Each getter casts the result of get, so a child stored under that KEY as a different class
     * raises ClassCastException.
     */
    public JuniperPolicyName getJuniperPolicyName() {
        return (JuniperPolicyName) get(JuniperPolicyName.KEY);
    }

    public JuniperServiceCorrelationId getJuniperServiceCorrelationId() {
        return (JuniperServiceCorrelationId) get(JuniperServiceCorrelationId.KEY);
    }

    public JuniperPolicyAction getJuniperPolicyAction() {
        return (JuniperPolicyAction) get(JuniperPolicyAction.KEY);
    }
}

/*
 * Represents the grouped Juniper AVP with code 2020, which offers only getters: the policy name,
 * service correlation id, failure reason, failure cause and policy action, each looked up by its
 * class's KEY.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperPolicyFailed AVP (code 2020, vendor-specific, Grouped). */
public class JuniperPolicyFailed extends GroupedType {

    public static final int CODE = 2020;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyFailed() {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    /**
     * Each getter casts what get returns for that KEY, so a child stored under the key as another
     * class would throw ClassCastException here.
     */
    public JuniperPolicyName getJuniperPolicyName() {
        return (JuniperPolicyName) get(JuniperPolicyName.KEY);
    }

    public JuniperServiceCorrelationId getJuniperServiceCorrelationId() {
        return (JuniperServiceCorrelationId) get(JuniperServiceCorrelationId.KEY);
    }

    public JuniperPolicyFailedReason getJuniperPolicyFailedReason() {
        return (JuniperPolicyFailedReason) get(JuniperPolicyFailedReason.KEY);
    }

    public JuniperPolicyFailedCause getJuniperPolicyFailedCause() {
        return (JuniperPolicyFailedCause) get(JuniperPolicyFailedCause.KEY);
    }

    public JuniperPolicyAction getJuniperPolicyAction() {
        return (JuniperPolicyAction) get(JuniperPolicyAction.KEY);
    }
}

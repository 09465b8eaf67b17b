/*
 * Represents the Juniper vendor AVP with code 2021, holding an int enumerated value that
 * JuniperPolicyFailed reads through getJuniperPolicyFailedCause.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperPolicyFailedCause AVP (code 2021, vendor-specific, Enumerated). */
public class JuniperPolicyFailedCause extends EnumeratedType {

    public static final int CODE = 2021;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyFailedCause() {
        this(0);
    }

    public JuniperPolicyFailedCause(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}

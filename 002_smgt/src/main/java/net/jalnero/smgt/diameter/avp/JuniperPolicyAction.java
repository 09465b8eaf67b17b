/*
 * Represents the Juniper vendor AVP with code 2018, holding an int enumerated value that the
 * policy success and failure groups read back.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperPolicyAction AVP (code 2018, vendor-specific, Enumerated). */
public class JuniperPolicyAction extends EnumeratedType {

    public static final int CODE = 2018;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperPolicyAction() {
        this(0);
    }

    public JuniperPolicyAction(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}

/*
 * The nonzero vendor id makes the base constructor add the V flag, so this Enumerated AVP is
 * written with a 12-byte header that carries the vendor.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperAcctCollect AVP (code 2001, vendor-specific, Enumerated). */
public class JuniperAcctCollect extends EnumeratedType {

    public static final int CODE = 2001;
    /**
     * The vendor id fills the upper 32 bits of the key, so it never collides with a standard code.
     */
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperAcctCollect() {
        this(0);
    }

    public JuniperAcctCollect(int value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}

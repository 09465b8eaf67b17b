package net.jalnero.smgt.diameter.avp;

/** The JuniperIfIndex AVP (code 2008, vendor-specific, Unsigned32). */
public class JuniperIfIndex extends Unsigned32Type {

    public static final int CODE = 2008;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperIfIndex() {
        this(0);
    }

    public JuniperIfIndex(long value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}

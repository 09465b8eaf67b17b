/*
 * Represents the Juniper vendor AVP with code 2029, a UTF-8 string that JuniperJsrcPartition
 * stores through setJuniperRoutingInstance.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperRoutingInstance AVP (code 2029, vendor-specific, UTF8String). */
public class JuniperRoutingInstance extends OctetStringType {

    public static final int CODE = 2029;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperRoutingInstance() {
        // The cast selects the byte[] overload, whose null becomes an empty array; a bare null
        // would be ambiguous.
        this((byte[]) null);
    }

    public JuniperRoutingInstance(byte[] value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }

    public JuniperRoutingInstance(String value) {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY, value);
    }
}

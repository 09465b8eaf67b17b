/*
 * Represents the grouped Juniper AVP with code 2014, which can hold a logical-system child and a
 * routing-instance child.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperJsrcPartition AVP (code 2014, vendor-specific, Grouped). */
public class JuniperJsrcPartition extends GroupedType {

    public static final int CODE = 2014;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperJsrcPartition() {
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    /**
     * Each setter files the child under its own class's KEY, built from code 2015 or 2029 with the
     * Juniper vendor id.
     */
    public void setJuniperLogicalSystem(JuniperLogicalSystem avp) {
        set(JuniperLogicalSystem.KEY, avp);
    }

    public void setJuniperRoutingInstance(JuniperRoutingInstance avp) {
        set(JuniperRoutingInstance.KEY, avp);
    }
}

/*
 * A grouped vendor AVP, written with the V flag. Each getter returns the first child filed under
 * that AVP's key, or null when there is none. Children decoded by AVPCodec come back as their
 * registered classes, which is what the casts rely on. Any later children under the same key are
 * not returned.
 */
package net.jalnero.smgt.diameter.avp;

/** The JuniperAcctRecord AVP (code 2002, vendor-specific, Grouped). */
public class JuniperAcctRecord extends GroupedType {

    public static final int CODE = 2002;
    public static final Object KEY = DiameterAttributeType.key(CODE, DiameterConstants.JUNIPER_VENDOR_ID);

    public JuniperAcctRecord() {
        // Starts with no children; they are added through addAVP or parsed by setData.
        super(CODE, DiameterConstants.JUNIPER_VENDOR_ID, FLAG_MANDATORY);
    }

    public AcctSessionTime getAcctSessionTime() {
        return (AcctSessionTime) get(AcctSessionTime.KEY);
    }

    public AccountingInputPackets getAccountingInputPackets() {
        return (AccountingInputPackets) get(AccountingInputPackets.KEY);
    }

    public AccountingOutputPackets getAccountingOutputPackets() {
        return (AccountingOutputPackets) get(AccountingOutputPackets.KEY);
    }

    public AccountingInputOctets getAccountingInputOctets() {
        return (AccountingInputOctets) get(AccountingInputOctets.KEY);
    }

    public AccountingOutputOctets getAccountingOutputOctets() {
        return (AccountingOutputOctets) get(AccountingOutputOctets.KEY);
    }

    public JuniperPolicyName getJuniperPolicyName() {
        return (JuniperPolicyName) get(JuniperPolicyName.KEY);
    }
}

/*
 * Next-hop accounting under object number 13: a nested rule id followed by packet and byte counts
 * split into low and upper ints; the four getters expose those ints directly.
 */
package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 13. */
public class RuleNextHopAcct extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public int packets;
    public int upperPackets;
    public int bytes;
    public int upperBytes;

    public int getOid() {
        return 13;
    }

    public boolean isAccountingRule() {
        return true;
    }

    public int getLowBytes() {
        return bytes;
    }

    public int getHighBytes() {
        return upperBytes;
    }

    public int getLowPackets() {
        return packets;
    }

    public int getHighPackets() {
        return upperPackets;
    }
}

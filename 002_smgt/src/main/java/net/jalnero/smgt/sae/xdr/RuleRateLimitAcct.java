/*
 * Rate-limit accounting under object number 16: the green, yellow and red counts each arrive as a
 * low and an upper int, and the getters report their combined 64-bit total split back into two
 * words.
 */
package net.jalnero.smgt.sae.xdr;

/** The XDR object carried under object number 16. */
public class RuleRateLimitAcct extends XDRObject {
    static final long serialVersionUID = 1L;

    public PolicyRuleId rule;
    public int greenPackets;
    public int upperGreenPackets;
    public int greenBytes;
    public int upperGreenBytes;
    public int yellowPackets;
    public int upperYellowPackets;
    public int yellowBytes;
    public int upperYellowBytes;
    public int redPackets;
    public int upperRedPackets;
    public int redBytes;
    public int upperRedBytes;

    public int getOid() {
        return 16;
    }

    public boolean isAccountingRule() {
        return true;
    }

    private static long sum(int low1, int up1, int low2, int up2, int low3, int up3) {
        // Each low word is masked so that it does not sign-extend: a green low of -1 (0xFFFFFFFF)
        // plus a yellow low of 1 gives 0x100000000, so getLowBytes returns 0 and getHighBytes
        // returns 1.
        return (low1 & 0xffffffffL) + ((long) up1 << 32) + (low2 & 0xffffffffL) + ((long) up2 << 32)
            + (low3 & 0xffffffffL) + ((long) up3 << 32);
    }

    /** The low word of the green, yellow and red bytes together. */
    public int getLowBytes() {
        return (int) sum(greenBytes, upperGreenBytes, yellowBytes, upperYellowBytes, redBytes, upperRedBytes);
    }

    public int getHighBytes() {
        // The unsigned shift takes the high word; totals beyond 64 bits wrap.
        return (int) (sum(greenBytes, upperGreenBytes, yellowBytes, upperYellowBytes, redBytes, upperRedBytes) >>> 32);
    }

    public int getLowPackets() {
        return (int) sum(greenPackets, upperGreenPackets, yellowPackets, upperYellowPackets, redPackets, upperRedPackets);
    }

    public int getHighPackets() {
        return (int) (sum(greenPackets, upperGreenPackets, yellowPackets, upperYellowPackets, redPackets, upperRedPackets) >>> 32);
    }
}

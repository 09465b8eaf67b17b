/*
 * Masks the value to its low 32 bits in the constructor and in setValue, and writes it with tag
 * 0x42.
 */
package net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI;

import net.jalnero.smgt.sae.copspr.ber.BerInteger;

/** SPPI Unsigned32: [APPLICATION 2] IMPLICIT INTEGER (0..4294967295). */
public class Unsigned32 extends BerInteger {
    static final long serialVersionUID = 1L;

    public Unsigned32() {
    }

    public Unsigned32(long value) {
        super(value & 0xffffffffL);
    }

    public byte getTag() {
        return 0x42;
    }

    /**
     * BerInteger.setValue(String) dispatches here too, so the text "-1" is stored as 4294967295.
     */
    public void setValue(long value) {
        super.setValue(value & 0xffffffffL);
    }
}

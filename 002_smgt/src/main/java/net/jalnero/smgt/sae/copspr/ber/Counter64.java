/*
 * A BerInteger written with tag 0x46 that keeps the full signed long, using up to 8 content bytes.
 */
package net.jalnero.smgt.sae.copspr.ber;

/** SMI Counter64: [APPLICATION 6] IMPLICIT INTEGER. */
public class Counter64 extends BerInteger {
    static final long serialVersionUID = 1L;

    public Counter64() {
    }

    public Counter64(long value) {
        super(value);
    }

    public byte getTag() {
        return 0x46;
    }
}

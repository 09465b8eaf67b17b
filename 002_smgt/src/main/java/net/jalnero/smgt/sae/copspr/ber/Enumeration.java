package net.jalnero.smgt.sae.copspr.ber;

/** An enumerated attribute, encoded as a BER INTEGER. */
public class Enumeration extends BerInteger {
    static final long serialVersionUID = 1L;

    public Enumeration() {
    }

    public Enumeration(long value) {
        super(value);
    }

    public byte getTag() {
        return 0x02;
    }
}

package net.jalnero.smgt.sae.copspr.ber;

/** SMI BITS: an OCTET STRING whose bit 0 is the high bit of the first byte. */
public class Bits extends OctetString {
    static final long serialVersionUID = 1L;

    public Bits() {
    }

    public Bits(byte[] value) {
        super(value);
    }

    public boolean checkBit(int bit) {
        int i = bit / 8;
        return bit >= 0 && i < value.length && (value[i] & (0x80 >> (bit % 8))) != 0;
    }
}

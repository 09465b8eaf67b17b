/*
 * Reads and writes an octet string's bytes as text, one byte per character, and prints that text
 * instead of hex.
 */
package net.jalnero.smgt.sae.copspr.ber.SNMPv2_TC;

import java.nio.charset.StandardCharsets;

import net.jalnero.smgt.sae.copspr.ber.OctetString;

/** SNMPv2-TC DisplayString: an OCTET STRING of ASCII text. */
public class DisplayString extends OctetString {
    static final long serialVersionUID = 1L;

    public DisplayString() {
    }

    public DisplayString(String value) {
        super(value == null ? null : value.getBytes(StandardCharsets.ISO_8859_1));
    }

    public String getStringValue() {
        // ISO-8859-1 maps every byte to one character, so any content decodes and encodes back to
        // the same bytes.
        return new String(value, StandardCharsets.ISO_8859_1);
    }

    public String toString() {
        return getStringValue();
    }
}

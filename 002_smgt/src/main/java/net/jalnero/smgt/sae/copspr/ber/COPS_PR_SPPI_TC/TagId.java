/*
 * An Unsigned32 under its own class, which BaseEntry.getTagId matches by exact type among an
 * entry's attributes.
 */
package net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;

/** COPS-PR-SPPI-TC TagId, an Unsigned32. */
public class TagId extends Unsigned32 {
    static final long serialVersionUID = 1L;

    public TagId() {
    }

    public TagId(long value) {
        super(value);
    }
}

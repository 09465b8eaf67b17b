/*
 * An Unsigned32 under its own class, which BaseEntry matches by exact type to find an entry's
 * instance id.
 */
package net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI_TC;

import net.jalnero.smgt.sae.copspr.ber.COPS_PR_SPPI.Unsigned32;

/** COPS-PR-SPPI-TC InstanceId, an Unsigned32. */
public class InstanceId extends Unsigned32 {
    static final long serialVersionUID = 1L;

    public InstanceId() {
    }

    public InstanceId(long value) {
        super(value);
    }
}

/*
 * Adds only constructors to Enumeration: an empty one, and one that hands its long value to
 * Enumeration.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.Enumeration;

/** JUNOSe-IP-PIB textual convention JunoseTargetInterfaceType, an enumeration. */
public class JunoseTargetInterfaceType extends Enumeration {
    static final long serialVersionUID = 1L;

    public JunoseTargetInterfaceType() {
    }

    public JunoseTargetInterfaceType(long value) {
        super(value);
    }
}

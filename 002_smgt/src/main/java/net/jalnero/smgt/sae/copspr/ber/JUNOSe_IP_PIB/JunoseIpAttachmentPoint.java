/*
 * Gives the attachment-point convention its own Enumeration subtype, adding only two constructors
 * that delegate to Enumeration.
 */
package net.jalnero.smgt.sae.copspr.ber.JUNOSe_IP_PIB;

import net.jalnero.smgt.sae.copspr.ber.Enumeration;

/** JUNOSe-IP-PIB textual convention JunoseIpAttachmentPoint, an enumeration. */
public class JunoseIpAttachmentPoint extends Enumeration {
    static final long serialVersionUID = 1L;

    public JunoseIpAttachmentPoint() {
    }

    public JunoseIpAttachmentPoint(long value) {
        super(value);
    }
}

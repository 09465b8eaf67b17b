package net.jalnero.smgt.policy.po.xdr;

import net.jalnero.smgt.policy.po.ProvisioningObject;

/**
 * An XDR policy object (rule, rate-limit profile, ...) sent to a JUNOSe router.
 */
public class XDRProvisioningObject implements ProvisioningObject {
    static final long serialVersionUID = 1L;

    private final Object xdr;

    /** @param xdr the XDRObject */
    public XDRProvisioningObject(Object xdr) {
        this.xdr = xdr;
    }

    /** The XDRObject. */
    public Object getXDR() {
        return xdr;
    }

    public boolean equals(Object o) {
        return o instanceof XDRProvisioningObject && String.valueOf(xdr).equals(String.valueOf(((XDRProvisioningObject) o).xdr));
    }

    public int hashCode() {
        return String.valueOf(xdr).hashCode();
    }

    public String toString() {
        return String.valueOf(xdr);
    }
}

package net.jalnero.smgt.policy.po.xdr;

import net.jalnero.smgt.exception.SMCException;

/**
 * Makes XDR provisioning objects from the objects a JUNOSe router reports when the
 * driver synchronizes with it.
 */
public class XDRPOFactory {

    private static final XDRPOFactory instance = new XDRPOFactory();

    public static XDRPOFactory getInstance() {
        return instance;
    }

    /**
     * @param id the PolicyRuleId the router reported the object under
     * @param xdr the XDRObject reported
     */
    public XDRProvisioningObject fromXDR(XDRRole role, Object id, Object xdr) throws SMCException {
        if (xdr == null)
            throw new SMCException((short) 0, "No XDR object reported for " + id + " in role " + role.getName());
        return new XDRProvisioningObject(xdr);
    }
}

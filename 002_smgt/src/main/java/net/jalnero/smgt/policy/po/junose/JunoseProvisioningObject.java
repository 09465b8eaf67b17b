package net.jalnero.smgt.policy.po.junose;

import net.jalnero.smgt.policy.po.ProvisioningObject;
import net.jalnero.smgt.sae.copspr.ber.BaseEntry;

/**
 * A COPS-PR policy object for a JUNOSe router: the PIB entry it installs.
 */
public interface JunoseProvisioningObject extends ProvisioningObject {

    BaseEntry getEntry();
}

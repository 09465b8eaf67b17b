/*
 * Joins a feature with NIC lookups and adds the locator configuration properties.
 */
package net.jalnero.smgt.gateway.nic.access;

import java.util.Properties;

import net.jalnero.smgt.gateway.gal.NIC;

public interface NicLocatorFeature extends NicFeature, NIC {
    public Properties getLocatorInfo();
    
}

/*
 * Wraps a NIC given at construction and passes each lookup, invalidation, management and destroy
 * call straight to it, so an existing proxy can be used as a locator feature. Locator info is read
 * by casting that NIC to NicProxy and returning its proxy configuration.
 */
package net.jalnero.smgt.gateway.nic.access;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import net.jalnero.smgt.gateway.gal.AmbiguousKeyException;
import net.jalnero.smgt.gateway.gal.NIC;
import net.jalnero.smgt.gateway.gal.NicInternalException;
import net.jalnero.smgt.gateway.gal.NicKey;
import net.jalnero.smgt.gateway.gal.NicValue;
import net.jalnero.smgt.gateway.gal.mbeans.NicProxyMgmtMBean;
import net.jalnero.smgt.gateway.gal.proxy.NicProxy;

public class NicLocatorFeatureImpl implements NicLocatorFeature {
	
	/**
	 * Set only by the constructor, and every method except getFeatureType dereferences it, so a
	 * null argument makes those methods throw NullPointerException.
	 */
	private NIC proxy = null;
	
	public Properties getLocatorInfo() {
		// Throws ClassCastException if the wrapped NIC is not a NicProxy.
		return ((NicProxy)proxy).getProxyConfig();
	}

    public NicValue lookupSingle(NicKey key)
        throws IllegalArgumentException, AmbiguousKeyException,
            NicInternalException {
        return proxy.lookupSingle(key);
    }

    public Collection lookup(NicKey key)
        throws NicInternalException, IllegalArgumentException {
            return proxy.lookup(key);
    }

    public Map lookup(Collection keys) throws IllegalArgumentException,
            UnsupportedOperationException, NicInternalException {
        return proxy.lookup(keys);
    }

	public String getFeatureType() {
		return null;
	}

    public NicProxyMgmtMBean getManagement () {
        return proxy.getManagement();
    }
    
    public void invalidateLookup(NicKey key, NicValue value) {
    	proxy.invalidateLookup(key, value);
    	return;
    }

    /**
     * The wrapper keeps its reference after destroy, so later calls still reach the destroyed
     * proxy.
     */
    public void destroy() {
        proxy.destroy();
    	return;
    }
    
    public NicLocatorFeatureImpl (NIC myProxy) {
        proxy = myProxy;
    }
}

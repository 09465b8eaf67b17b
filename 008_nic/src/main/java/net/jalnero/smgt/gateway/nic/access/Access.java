/*
 * Declares how features are looked up by name, as locator features or by type, and how feature
 * names are listed per type.
 */
package net.jalnero.smgt.gateway.nic.access;

import java.util.Set;

public interface Access {
		// Locator-type features
        public NicLocatorFeature createLocatorFeature(String name)
    		throws FeatureNotFoundException;

		public NicFeature createFeature(String name, String type)
			throws FeatureNotFoundException;
                                                         
		public Set getFeatureNames(String type);
		
}

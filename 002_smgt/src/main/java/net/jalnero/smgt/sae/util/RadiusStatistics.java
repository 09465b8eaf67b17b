/*
 * Captures three RADIUS client values from an SspMIOperations source once, at construction, and
 * exposes them through getters; later changes in the source are not reflected.
 */
package net.jalnero.smgt.sae.util;

import net.jalnero.smgt.sysman.mi.SspMIOperations;

public class RadiusStatistics {

    // Data

    private String clientIdentifier;
        public String getClientIdentifier() {
            return clientIdentifier;
        }

    private int authClientInvalidServerAddresses;
        public int getAuthClientInvalidServerAddresses() {
            return authClientInvalidServerAddresses;
        }

    private int accClientInvalidServerAddresses;
        public int getAccClientInvalidServerAddresses() {
            return accClientInvalidServerAddresses;
        }
    

    // Constructor

    public
    RadiusStatistics(SspMIOperations ssp) {
	// Each value is read from ssp exactly once here; a null ssp throws NullPointerException.
	clientIdentifier = ssp.radiusClientIdentifier();
	authClientInvalidServerAddresses
	    = ssp.radiusAuthClientInvalidServerAddresses();
        accClientInvalidServerAddresses =
            ssp.radiusAccClientInvalidServerAddresses();
    }

}

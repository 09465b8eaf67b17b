package net.jalnero.smgt.gateway.nic.access;

import net.jalnero.smgt.gateway.gal.GWException;

/**
 * This exception is thrown by Access object, usually during creation of Feature
 * objects.
 *
 */

public class FeatureNotFoundException extends GWException {

	public FeatureNotFoundException() {
		super();
	}
	
	/**
	 * Passes the message straight to GWException; no other state is kept.
	 */
	public FeatureNotFoundException(String s) {
		super (s);
	}
}

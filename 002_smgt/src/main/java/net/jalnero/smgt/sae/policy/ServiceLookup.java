/*
 * Maps a service name to its Service object through one lookup method.
 */
package net.jalnero.smgt.sae.policy;

import net.jalnero.smgt.sae.service.Service;

public interface ServiceLookup {
	Service getService(String serviceName);
}

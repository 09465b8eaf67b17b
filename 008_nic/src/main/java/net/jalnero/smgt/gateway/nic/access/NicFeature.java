/*
 * Declares the common supertype of all features, which exposes only a type string.
 */
package net.jalnero.smgt.gateway.nic.access;

public interface NicFeature {

    public String getFeatureType();
}

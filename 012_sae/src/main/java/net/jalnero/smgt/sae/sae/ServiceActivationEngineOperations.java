/*
 * Operations an activation engine offers: looking up an installed feature by name, and listing the
 * feature names.
 */
package net.jalnero.smgt.sae.sae;

public interface ServiceActivationEngineOperations {
    SAEFeature getFeature(String featureName)
            throws FeatureNotInstalled;

    String[] getFeatureNames();

}

package net.jalnero.smgt.sae.sae;

// No operations; the feature interface is a placeholder that the
// access interface extends.

public interface SAEFeatureOperations 
{
} // interface SAEFeatureOperations

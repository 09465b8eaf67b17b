package net.jalnero.smgt.sae.sae;

import org.omg.CORBA.portable.IDLEntity;

// No operations of its own; a placeholder for the feature interface
// that the access interface extends.

public interface SAEFeature extends net.jalnero.smgt.sae.sae.SAEFeatureOperations, org.omg.CORBA.Object, IDLEntity 
{
} // interface SAEFeature

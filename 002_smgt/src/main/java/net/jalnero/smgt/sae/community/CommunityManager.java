package net.jalnero.smgt.sae.community;

import net.jalnero.smgt.sae.sae.SAEFeature;

// Provides access to all the available communities in this
// device
public interface CommunityManager extends CommunityManagerOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity, SAEFeature
{
} // interface CommunityManager

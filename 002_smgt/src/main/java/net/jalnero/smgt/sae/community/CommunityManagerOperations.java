package net.jalnero.smgt.sae.community;

import net.jalnero.smgt.sae.sae.SAEFeatureOperations;

// Provides access to all the available communities in this
// device
public interface CommunityManagerOperations  extends SAEFeatureOperations
{

  // Gets the handle of a specific community member
  net.jalnero.smgt.sae.community.CommunityMember getMember (String communityName) throws net.jalnero.smgt.sae.community.UnknownCommunity;
} // interface CommunityManagerOperations

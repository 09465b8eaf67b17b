package net.jalnero.smgt.sae.community;

// The member associated with a given community in this device
public interface CommunityMemberOperations 
{

  // Leaves the community as a master
  void stepdown ();

  // Server side ping
  void ping ();

  // Checks if the node is a master
  int isMaster ();

  // Requests another community member to make you a master
  boolean request (net.jalnero.smgt.sae.community.CommunityMember other, int term, int priority);

  // Grants master privileges to the sender
  void grant (net.jalnero.smgt.sae.community.CommunityMember them, int term);
} // interface CommunityMemberOperations

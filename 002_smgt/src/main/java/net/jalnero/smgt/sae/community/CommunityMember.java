package net.jalnero.smgt.sae.community;

// The member associated with a given community in this device
public interface CommunityMember extends CommunityMemberOperations, org.omg.CORBA.Object, org.omg.CORBA.portable.IDLEntity
{
} // interface CommunityMember

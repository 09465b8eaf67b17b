package net.jalnero.smgt.sae.community;

import org.omg.PortableServer.POA;

// The member associated with a given community in this device
public class CommunityMemberPOATie extends CommunityMemberPOA
{

  /**
   * Target of every forwarded call. It must be non-null before any request is dispatched.
   */
  private CommunityMemberOperations _delegate;

  /**
   * Set only by the two-argument constructor.
   */
  private POA _poa;
  public CommunityMemberPOATie (CommunityMemberOperations delegate)
  {
    _delegate = delegate;
  }
  public CommunityMemberPOATie (CommunityMemberOperations delegate, POA poa)
  {
    _delegate = delegate;
    _poa = poa;
  }
  public CommunityMember _this ()
  {
    return CommunityMemberHelper.narrow(
    super._this_object());
  }
  public CommunityMember _this (org.omg.CORBA.ORB orb)
  {
    return CommunityMemberHelper.narrow(
    super._this_object(orb));
  }
  public CommunityMemberOperations _delegate ()
  {
    return _delegate;
  }
  /**
   * Replaces the target for later calls. Calls already in progress keep the old one.
   */
  public void _delegate (CommunityMemberOperations delegate)
  {
    _delegate = delegate;
  }
  /**
   * Returns the POA given at construction when one was supplied, otherwise the servant's default
   * POA.
   */
  public POA _default_POA ()
  {
    if (_poa != null)
      return _poa;
    else
      return super._default_POA ();
  }

  // Leaves the community as a master
  public void stepdown ()
  {
    _delegate.stepdown ();
  }

  // Server side ping
  public void ping ()
  {
    _delegate.ping ();
  }

  // Checks if the node is a master
  public int isMaster ()
  {
    return _delegate.isMaster ();
  }

  // Requests another community member to make you a master
  public boolean request (net.jalnero.smgt.sae.community.CommunityMember other, int term, int priority)
  {
    // Both the term and the priority are passed through unchanged.
    return _delegate.request (other, term, priority);
  }

  // Grants master privileges to the sender
  public void grant (net.jalnero.smgt.sae.community.CommunityMember them, int term)
  {
    _delegate.grant (them, term);
  }

} // class CommunityMemberPOATie

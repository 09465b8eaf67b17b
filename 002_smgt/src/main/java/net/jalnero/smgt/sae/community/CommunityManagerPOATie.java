/*
 * Serves a CommunityManagerOperations object without making it extend the skeleton: the inherited
 * _invoke calls getMember here, and that call is forwarded to the delegate. The delegate can be
 * swapped at any time through the _delegate setter. A POA given at construction replaces the
 * default one that _default_POA would otherwise return.
 */
package net.jalnero.smgt.sae.community;

import org.omg.PortableServer.POA;

// Provides access to all the available communities in this
// device
public class CommunityManagerPOATie extends CommunityManagerPOA
{

  private CommunityManagerOperations _delegate;

  private POA _poa;
  public CommunityManagerPOATie (CommunityManagerOperations delegate)
  {
    _delegate = delegate;
  }
  public CommunityManagerPOATie (CommunityManagerOperations delegate, POA poa)
  {
    _delegate = delegate;
    _poa = poa;
  }
  public CommunityManager _this ()
  {
    return CommunityManagerHelper.narrow(
    super._this_object());
  }
  public CommunityManager _this (org.omg.CORBA.ORB orb)
  {
    return CommunityManagerHelper.narrow(
    super._this_object(orb));
  }
  public CommunityManagerOperations _delegate ()
  {
    return _delegate;
  }
  public void _delegate (CommunityManagerOperations delegate)
  {
    _delegate = delegate;
  }
  public POA _default_POA ()
  {
    if (_poa != null)
      return _poa;
    else
      return super._default_POA ();
  }

  // Gets the handle of a specific community member
  public net.jalnero.smgt.sae.community.CommunityMember getMember (String communityName) throws net.jalnero.smgt.sae.community.UnknownCommunity
  {
    // Neither constructor checks the delegate, so a null delegate fails only here, with a
    // NullPointerException.
    return _delegate.getMember (communityName);
  }

} // class CommunityManagerPOATie

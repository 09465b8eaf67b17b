/*
 * Client proxy for CommunityManager. For a remote target, getMember marshals the community name
 * into a request and unmarshals the returned CommunityMember reference. A reply carrying
 * UnknownCommunity is rethrown as that checked exception. When the servant is in the same process,
 * it is called directly between servant preinvoke and postinvoke.
 */
package net.jalnero.smgt.sae.community;

// Provides access to all the available communities in this
// device
public class _CommunityManagerStub extends org.omg.CORBA.portable.ObjectImpl implements CommunityManager
{
  public static final Class _opsClass = CommunityManagerOperations.class;


  // Gets the handle of a specific community member
  public net.jalnero.smgt.sae.community.CommunityMember getMember (String communityName) throws net.jalnero.smgt.sae.community.UnknownCommunity
{
  // remote calls are retried on remarshal; a colocated servant is called directly
  while (!_is_local ())
  {
    org.omg.CORBA.portable.InputStream $in = null;
    try {
      // Passing true asks for a response, since getMember returns a value.
      org.omg.CORBA.portable.OutputStream $out = _request ("getMember", true);
      $out.write_string (communityName);
      $in = _invoke ($out);
      net.jalnero.smgt.sae.community.CommunityMember $result = net.jalnero.smgt.sae.community.CommunityMemberHelper.read ($in);
      return $result;
    } catch (org.omg.CORBA.portable.RemarshalException $rm) {
      // retry
    } catch (org.omg.CORBA.portable.ApplicationException $ex) {
      String _id = $ex.getId ();
      // The UnknownCommunity helper reads the ID again from the exception stream before the
      // message; any other ID becomes an unchecked RuntimeException naming it.
      if (_id.equals ("IDL:smgt.jalnero.net/community/UnknownCommunity:1.0"))
        throw net.jalnero.smgt.sae.community.UnknownCommunityHelper.read ($ex.getInputStream ());
      else
        throw new RuntimeException ("Unexpected exception " + _id);
    } finally {
      // Runs on every exit from the attempt, including a retry; $in is still null when the failure
      // happened before _invoke returned.
      _releaseReply ($in);
    }
  }
  org.omg.CORBA.portable.ServantObject $so = _servant_preinvoke ("getMember", _opsClass);
  if ($so == null)
    throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
  // The cast holds only when the local servant implements CommunityManagerOperations, which is the
  // class given to preinvoke as _opsClass.
  CommunityManagerOperations $self = (CommunityManagerOperations) $so.servant;
  try {
    return $self.getMember (communityName);
  } finally {
    _servant_postinvoke ($so);
  }
} // getMember

  // Type-specific CORBA::Object operations
  private String[] __ids = {
    "IDL:smgt.jalnero.net/community/CommunityManager:1.0", 
    "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};

  public String[] _ids ()
  {
    return __ids;
  }
} // class _CommunityManagerStub

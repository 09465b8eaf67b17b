/*
 * Server skeleton for CommunityManager whose subclass supplies getMember. _invoke looks the
 * operation name up in a static table to pick a case, reads the community name, and writes the
 * returned member or the declared UnknownCommunity exception into a reply obtained from the
 * response handler.
 */
package net.jalnero.smgt.sae.community;

// Provides access to all the available communities in this
// device
public abstract class CommunityManagerPOA extends org.omg.PortableServer.Servant
 implements CommunityManagerOperations, org.omg.CORBA.portable.InvokeHandler
{

  private static final java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("getMember", new java.lang.Integer (0));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh) throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream out = null;
    // A name missing from _methods raises BAD_OPERATION before anything is read from the request
    // stream.
    java.lang.Integer __method = (java.lang.Integer)_methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION ($method + " not found");

    switch (__method.intValue ())
    {

       // Gets the handle of a specific community member
       case 0:  // community/CommunityManager/getMember
       {
         try {
           String communityName = in.read_string ();
           // The normal reply is created before getMember runs; if UnknownCommunity is thrown, the
           // catch replaces out with an exception reply holding the exception's ID and message.
           out = $rh.createReply();
           net.jalnero.smgt.sae.community.CommunityMemberHelper.write (out, this.getMember (communityName));
         } catch (net.jalnero.smgt.sae.community.UnknownCommunity $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.community.UnknownCommunityHelper.write (out, $ex);
         }
         break;
       }

       default:
         break;
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private String[] __ids = {
    "IDL:smgt.jalnero.net/community/CommunityManager:1.0", 
    "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};

  /**
   * Lists CommunityManager first and then its base SAEFeature, so type checks against either ID
   * match this servant.
   */
  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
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

} // class CommunityManagerPOA

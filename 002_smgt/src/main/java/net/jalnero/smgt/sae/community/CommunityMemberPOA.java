/*
 * Server skeleton for CommunityMember. _invoke maps the operation name through the static _methods
 * table to a case number, reads that operation's arguments from the request stream, calls the
 * subclass's method and writes any result into the reply. request and grant receive a peer
 * CommunityMember, narrowed on arrival, together with an int term. isMaster answers with an int
 * and request with a boolean.
 */
package net.jalnero.smgt.sae.community;

// The member associated with a given community in this device
public abstract class CommunityMemberPOA extends org.omg.PortableServer.Servant
 implements CommunityMemberOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * The numbers are only local labels and must match the cases in _invoke; the keys must match the
   * operation names clients send.
   */
  private static final java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("request", new java.lang.Integer (0));
    _methods.put ("stepdown", new java.lang.Integer (1));
    _methods.put ("ping", new java.lang.Integer (2));
    _methods.put ("isMaster", new java.lang.Integer (3));
    _methods.put ("grant", new java.lang.Integer (4));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String $method,
                                org.omg.CORBA.portable.InputStream in,
                                org.omg.CORBA.portable.ResponseHandler $rh) throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer __method = (java.lang.Integer)_methods.get ($method);
    if (__method == null)
      throw new org.omg.CORBA.BAD_OPERATION ($method + " not found");

    switch (__method.intValue ())
    {

       // Requests another community member to make you a master
       case 0:  // community/CommunityMember/request
       {
         // Arguments are read in declared order (the peer reference, then term, then priority),
         // each int as a 32-bit CORBA long, so the client has to write them in that same order.
         net.jalnero.smgt.sae.community.CommunityMember other = net.jalnero.smgt.sae.community.CommunityMemberHelper.read (in);
         int term = in.read_long ();
         int priority = in.read_long ();
         out = $rh.createReply();
         out.write_boolean (this.request (other, term, priority));
         break;
       }

       // Leaves the community as a master
       case 1:  // community/CommunityMember/stepdown
       {
         // stepdown and ping take no arguments; the reply stays empty and goes back once _invoke
         // returns.
         out = $rh.createReply();
         this.stepdown ();
         break;
       }

       // Server side ping
       case 2:  // community/CommunityMember/ping
       {
         out = $rh.createReply();
         this.ping ();
         break;
       }

       // Checks if the node is a master
       case 3:  // community/CommunityMember/isMaster
       {
         out = $rh.createReply();
         // The int from isMaster is sent back as a 32-bit CORBA long.
         out.write_long (this.isMaster ());
         break;
       }

       // Grants master privileges to the sender
       case 4:  // community/CommunityMember/grant
       {
         // grant reads the peer reference and then a single term; unlike request, there is no
         // priority argument.
         net.jalnero.smgt.sae.community.CommunityMember them = net.jalnero.smgt.sae.community.CommunityMemberHelper.read (in);
         int term = in.read_long ();
         out = $rh.createReply();
         this.grant (them, term);
         break;
       }

       default:
         break;
    }

    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private String[] __ids = {
    "IDL:smgt.jalnero.net/community/CommunityMember:1.0"};

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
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


} // class CommunityMemberPOA

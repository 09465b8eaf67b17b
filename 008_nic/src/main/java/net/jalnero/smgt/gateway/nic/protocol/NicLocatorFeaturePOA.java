/*
 * Dispatches incoming CORBA requests for the locator feature to the abstract operations that a
 * subclass implements. _invoke looks up the operation name in a static table to get an index. It
 * unmarshals the arguments with the key helpers, calls the operation, and marshals either its
 * result or a NICException into the reply. The _this methods narrow the servant's object
 * reference. _all_interfaces reports the repository ids that the constructor sets.
 */
package net.jalnero.smgt.gateway.nic.protocol;

public abstract class NicLocatorFeaturePOA extends org.omg.PortableServer.Servant
 implements org.omg.CORBA.portable.InvokeHandler, NicLocatorFeatureOperations
{
  public NicLocatorFeature _this()
                          {
    return NicLocatorFeatureHelper.narrow(_this_object());
  }
  public NicLocatorFeature _this(org.omg.CORBA.ORB orb)
                          {
    return NicLocatorFeatureHelper.narrow(_this_object(orb));
  }

  /**
   * Filled once by the static block and only read afterwards. The indices must match the case
   * labels in _invoke, so a new operation needs both an entry here and a new case.
   */
  private static final java.util.Hashtable opsHash = new java.util.Hashtable();
  static
  {
    opsHash.put("lookup",new java.lang.Integer(0));
    opsHash.put("getFeatureType",new java.lang.Integer(1));
    opsHash.put("lookupSingle",new java.lang.Integer(2));
    opsHash.put("getLocatorInfo",new java.lang.Integer(3));
    opsHash.put("lookupBulk",new java.lang.Integer(4));
  }

  public org.omg.CORBA.portable.OutputStream _invoke(String method,org.omg.CORBA.portable.InputStream input, org.omg.CORBA.portable.ResponseHandler
   handler) throws org.omg.CORBA.SystemException{
   org.omg.CORBA.portable.OutputStream out = null;
   // A name that is missing from the table gives null and is rejected as BAD_OPERATION before any
   // argument is read.
   java.lang.Integer opsIndex = (java.lang.Integer)opsHash.get(method);
   if(opsIndex == null)
     throw new org.omg.CORBA.BAD_OPERATION(method + " not found");
   switch(opsIndex.intValue())
   {
     case 0: //lookup
     {
       try
       {
         NicLocatorKey key = NicLocatorKeyHelper.read(input);
         // The normal reply is created only after the key is read. If lookup throws NICException,
         // out is replaced by an exception reply, so the normal reply is dropped.
         out = handler.createReply();
         NicLocatorValueSeqHelper.write(out,lookup(key));
         }
       catch (NICException e)
       {
         out = handler.createExceptionReply();
         NICExceptionHelper.write(out,e);
         }
       break;
       }
     case 1: //getFeatureType
     {
       // getFeatureType and getLocatorInfo declare no user exception, so they have no NICException
       // branch.
       out = handler.createReply();
       out.write_string(getFeatureType());
       break;
       }
     case 2: //lookupSingle
     {
       try
       {
         NicLocatorKey key = NicLocatorKeyHelper.read(input);
         out = handler.createReply();
         NicLocatorValueHelper.write(out,lookupSingle(key));
         }
       catch (NICException e)
       {
         out = handler.createExceptionReply();
         NICExceptionHelper.write(out,e);
         }
       break;
       }
     case 3: //getLocatorInfo
     {
       out = handler.createReply();
       AttrSeqHelper.write(out,getLocatorInfo());
       break;
       }
     case 4: //lookupBulk
     {
       try
       {
         // The whole key array is read before the call. A NICException from lookupBulk turns the
         // entire reply into an exception reply rather than a per-key failure.
         NicLocatorKey[] keys = NicLocatorKeySeqHelper.read(input);
         out = handler.createReply();
         NicLocatorResultSeqHelper.write(out,lookupBulk(keys));
         }
       catch (NICException e)
       {
         out = handler.createExceptionReply();
         NICExceptionHelper.write(out,e);
         }
       break;
       }
   } //end switch
      return out;
   }

  /**
   * Set by initFields during construction. The first id names this interface and the second a base
   * interface. The same array is returned for every POA and object id.
   */
  private java.lang.String[] ids;
  public java.lang.String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] obj_id)
  {
    return ids;
  }

private final void initFields(){
  ids = new java.lang.String[] { "IDL:net/jalnero/smgt/gateway/nic/protocol/NicLocatorFeature:1.0", "IDL:net/jalnero/smgt/gateway/nic/protocol/NicFeature:1.0"} ;
  }
 public NicLocatorFeaturePOA()
  {
    initFields();
  }

}

/*
 * Server-side skeleton for the ServiceActivationEngine interface, whose two operations a subclass
 * implements. _invoke maps the requested operation name to an index through a static table and
 * decodes any argument. It then opens a normal reply, calls the operation and writes the result
 * through the matching helper. A FeatureNotInstalled thrown by getFeature becomes an exception
 * reply instead. _all_interfaces returns the single repository id set in the constructor.
 */
package net.jalnero.smgt.sae.sae;

public abstract class ServiceActivationEnginePOA extends org.omg.PortableServer.Servant
 implements net.jalnero.smgt.sae.sae.ServiceActivationEngineOperations, org.omg.CORBA.portable.InvokeHandler
{

  // maps operation names to their dispatch index in _invoke
  private static final java.util.Hashtable operationTable = new java.util.Hashtable();
  static
  {
    // The indices have to agree with the case labels in _invoke.
    operationTable.put ("getFeature", new Integer (0));
    operationTable.put ("getFeatureNames", new Integer (1));
  }

  public net.jalnero.smgt.sae.sae.ServiceActivationEngine _this() 
  {
    return net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper.narrow(_this_object());
  }

  public net.jalnero.smgt.sae.sae.ServiceActivationEngine _this(org.omg.CORBA.ORB orb) 
  {
    return net.jalnero.smgt.sae.sae.ServiceActivationEngineHelper.narrow(_this_object(orb));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String method, 
                                org.omg.CORBA.portable.InputStream in, 
                                org.omg.CORBA.portable.ResponseHandler handler)
    throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer index = (java.lang.Integer)operationTable.get (method);
    // A name missing from the table becomes a BAD_OPERATION system exception returned to the
    // caller.
    if (index == null)
      throw new org.omg.CORBA.BAD_OPERATION (method + " not found");

    switch (index.intValue ())
    {

       case 0:  // sae/ServiceActivationEngine/getFeature
       {
         try {
           String name = in.read_string ();
           // The normal reply is opened before the call; the catch replaces it with an exception
           // reply if getFeature throws FeatureNotInstalled.
           out = handler.createReply();
           net.jalnero.smgt.sae.sae.SAEFeature result = null;
           result = this.getFeature (name);
           // The returned feature is written as an object reference through SAEFeatureHelper.
           net.jalnero.smgt.sae.sae.SAEFeatureHelper.write (out, result);
         }
         catch (net.jalnero.smgt.sae.sae.FeatureNotInstalled e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.FeatureNotInstalledHelper.write (out, e);
         }
         break;
       }


       case 1:  // sae/ServiceActivationEngine/getFeatureNames
       {
         // getFeatureNames takes no arguments and declares no user exceptions, so it needs no try
         // block.
         out = handler.createReply();
         String result[] = null;
         result = this.getFeatureNames ();
         net.jalnero.smgt.sae.sae.StringSeqHelper.write (out, result);
         break;
       }

       default:
         break;
     }

     return out;
  } // _invoke

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return repositoryIds;
  }

  private final void initRepositoryIds ()
  {
    // Only one id is listed, so the servant reports support for ServiceActivationEngine alone.
    repositoryIds = new String[]{
    "IDL:smgt.jalnero.net/sae/ServiceActivationEngine:1.0"};
  }

  private String[] repositoryIds;

  public ServiceActivationEnginePOA()
  {
    this.initRepositoryIds();
  }

} // class ServiceActivationEnginePOA

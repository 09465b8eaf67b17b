/*
 * Server-side skeleton that turns an incoming CORBA request into a call on the abstract operations
 * a subclass implements. _invoke maps the operation name to a case through a static table and
 * reads the arguments from the request stream in IDL order. It then calls the matching method and
 * writes the result, or a declared user exception, into the reply stream. The _this methods get
 * this servant's object reference and narrow it to SyncPluginInterface.
 */
package net.jalnero.smgt.sae.sspPlugin;

public abstract class SyncPluginInterfacePOA extends org.omg.PortableServer.Servant
 implements SyncPluginInterfaceOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * Maps each operation name to its case number in _invoke's switch; a name not listed here is
   * rejected with BAD_OPERATION, so a new operation needs both an entry and a case.
   */
  private static java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("restartComplete", new java.lang.Integer (0));
    _methods.put ("stop", new java.lang.Integer (1));
    _methods.put ("authorize", new java.lang.Integer (2));
    _methods.put ("track", new java.lang.Integer (3));
    _methods.put ("restart", new java.lang.Integer (4));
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

       case 0:  // sspPlugin/SyncPluginInterface/restartComplete
       {
         try {
           String transactionId = in.read_string ();
           boolean restartOk = in.read_boolean ();
           // The normal reply is created after all arguments are read but before the call; if the
           // call throws a declared user exception, the catch replaces out with an exception
           // reply.
           out = $rh.createReply();
           this.restartComplete (transactionId, restartOk);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSyncHelper.write (out, $ex);
         }
         break;
       }

       case 1:  // sspPlugin/SyncPluginInterface/stop
       {
         String transactionId = in.read_string ();
         // stop and restart declare no user exceptions, so anything they throw propagates straight
         // out of _invoke.
         out = $rh.createReply();
         this.stop (transactionId);
         break;
       }

       case 2:  // sspPlugin/SyncPluginInterface/authorize
       {
         try {
           // Arguments are read as event type, context, then parameter list; the result list is
           // written only when authorize returns normally.
           net.jalnero.smgt.sae.sspPlugin.PluginEventType eventType = net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.read (in);
           net.jalnero.smgt.sae.sspPlugin.PluginContext context = net.jalnero.smgt.sae.sspPlugin.PluginContextHelper.read (in);
           net.jalnero.smgt.sae.sspPlugin.NameValue in_parms[] = net.jalnero.smgt.sae.sspPlugin.NameValueListHelper.read (in);
           out = $rh.createReply();
           net.jalnero.smgt.sae.sspPlugin.NameValue $result[] = null;
           $result = this.authorize (eventType, context, in_parms);
           net.jalnero.smgt.sae.sspPlugin.NameValueListHelper.write (out, $result);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSyncHelper.write (out, $ex);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedW $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedWHelper.write (out, $ex);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDenied $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.AuthorizationDeniedHelper.write (out, $ex);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplementedHelper.write (out, $ex);
         }
         break;
       }

       case 3:  // sspPlugin/SyncPluginInterface/track
       {
         try {
           net.jalnero.smgt.sae.sspPlugin.PluginEventType eventType = net.jalnero.smgt.sae.sspPlugin.PluginEventTypeHelper.read (in);
           net.jalnero.smgt.sae.sspPlugin.PluginContext context = net.jalnero.smgt.sae.sspPlugin.PluginContextHelper.read (in);
           net.jalnero.smgt.sae.sspPlugin.NameValue transactionData[] = net.jalnero.smgt.sae.sspPlugin.NameValueListHelper.read (in);
           // The holder is first filled from the request, making SubscriptionInfo an inout
           // argument; whatever track leaves in type.value is written into the reply after the
           // call.
           net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder type =new net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHolder();
            type._read(in);
           out = $rh.createReply();
           this.track (eventType, context, transactionData, type);
           net.jalnero.smgt.sae.sspPlugin.SubscriptionInfoHelper.write(out,type.value);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSync $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.OutOfSyncHelper.write (out, $ex);
         } catch (net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplemented $ex) {
           out = $rh.createExceptionReply ();
           net.jalnero.smgt.sae.sspPlugin.PluginInterfacePackage.MethodNotImplementedHelper.write (out, $ex);
         }
         break;
       }

       case 4:  // sspPlugin/SyncPluginInterface/restart
       {
         String transactionId = in.read_string ();
         out = $rh.createReply();
         this.restart (transactionId);
         break;
       }

       // Not reached for names found in the table, since each of the five mapped numbers has a
       // case; out would stay null.
       default:
         break;
    }

    // Holds either the normal reply or the exception reply stream created above.
    return out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private String[] __ids = {
    "IDL:sspPlugin/SyncPluginInterface:1.0", 
    "IDL:sspPlugin/PluginInterface:1.0"};

  /**
   * Returns the same array whatever POA or object id is passed: this interface's id first, then
   * its base interface.
   */
  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
  }

  /**
   * Gets this servant's object reference via _this_object and narrows it; the overload below does
   * the same with an explicitly given ORB.
   */
  public SyncPluginInterface _this() 
  {
    return SyncPluginInterfaceHelper.narrow(
    super._this_object());
  }

  public SyncPluginInterface _this(org.omg.CORBA.ORB orb) 
  {
    return SyncPluginInterfaceHelper.narrow(
    super._this_object(orb));
  }


} // class SyncPluginInterfacePOA

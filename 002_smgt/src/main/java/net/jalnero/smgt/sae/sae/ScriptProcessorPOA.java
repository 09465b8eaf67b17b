/*
 * Server-side skeleton for the ScriptProcessor interface: a subclass supplies the five operations,
 * and _invoke turns each incoming request into a call to one of them. _invoke looks the operation
 * name up in a static table to get an index and reads the arguments from the request stream in
 * their declared order. It then asks the handler for a normal reply, calls the operation and
 * writes the result. When an operation throws one of its declared user exceptions, _invoke
 * switches to an exception reply written by that exception's helper. _all_interfaces reports two
 * repository ids, which the constructor sets.
 */
package net.jalnero.smgt.sae.sae;

public abstract class ScriptProcessorPOA extends org.omg.PortableServer.Servant
 implements net.jalnero.smgt.sae.sae.ScriptProcessorOperations, org.omg.CORBA.portable.InvokeHandler
{

  // maps operation names to their dispatch index in _invoke
  private static final java.util.Hashtable operations = new java.util.Hashtable();
  static
  {
    // Each key is the exact operation name a client sends. Changing an index here without changing
    // its case label would route requests to the wrong operation.
    operations.put ("execute", new Integer (0));
    operations.put ("uninstall", new Integer (1));
    operations.put ("execOne", new Integer (2));
    operations.put ("listInstalledScripts", new Integer (3));
    operations.put ("install", new Integer (4));
  }

  public net.jalnero.smgt.sae.sae.ScriptProcessor _this() 
  {
    // narrow checks that the reference from _this_object supports ScriptProcessor and returns it
    // as that type.
    return net.jalnero.smgt.sae.sae.ScriptProcessorHelper.narrow(_this_object());
  }

  public net.jalnero.smgt.sae.sae.ScriptProcessor _this(org.omg.CORBA.ORB orb) 
  {
    // Same as _this(), but the servant is first associated with the given ORB.
    return net.jalnero.smgt.sae.sae.ScriptProcessorHelper.narrow(_this_object(orb));
  }

  public org.omg.CORBA.portable.OutputStream _invoke (String method, 
                                org.omg.CORBA.portable.InputStream in, 
                                org.omg.CORBA.portable.ResponseHandler handler)
    throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream out = null;
    java.lang.Integer index = (java.lang.Integer)operations.get (method);
    // The ORB sends this BAD_OPERATION system exception back to the caller, so unknown names never
    // reach the switch.
    if (index == null)
      throw new org.omg.CORBA.BAD_OPERATION (method + " not found");

    switch (index.intValue ())
    {

       case 0:  // sae/ScriptProcessor/execute
       {
         try {
           // Arguments are read before createReply, in the order the client wrote them: the script
           // name first, then the argument strings.
           String name = in.read_string ();
           String args[] = net.jalnero.smgt.sae.sae.ArgumentsHelper.read (in);
           // The normal reply is created before the call. If execute throws a declared exception,
           // the catch replaces it with an exception reply. Any other exception propagates to the
           // ORB.
           out = handler.createReply();
           String result = null;
           result = this.execute (name, args);
           // The result goes out as a wide string, although the name came in as a narrow one.
           out.write_wstring (result);
         }
         catch (net.jalnero.smgt.sae.sae.ScriptExecutionError e)
         {
           // The normal reply stream is dropped. The helper writes the repository id and the
           // message, so the receiver can tell which exception arrived.
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.ScriptExecutionErrorHelper.write (out, e);
         }
         catch (net.jalnero.smgt.sae.sae.OperationFailed e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.OperationFailedHelper.write (out, e);
         }
         break;
       }


       case 1:  // sae/ScriptProcessor/uninstall
       {
         try {
           // uninstall returns nothing, so after a successful call the reply carries no body.
           String name = in.read_string ();
           out = handler.createReply();
           this.uninstall (name);
         }
         catch (net.jalnero.smgt.sae.sae.OperationFailed e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.OperationFailedHelper.write (out, e);
         }
         break;
       }


       case 2:  // sae/ScriptProcessor/execOne
       {
         try {
           // Input is the same as for execute, but this operation can also fail with
           // ScriptSyntaxError, which gets its own exception reply.
           String name = in.read_string ();
           String args[] = net.jalnero.smgt.sae.sae.ArgumentsHelper.read (in);
           out = handler.createReply();
           String result = null;
           result = this.execOne (name, args);
           out.write_wstring (result);
         }
         catch (net.jalnero.smgt.sae.sae.ScriptExecutionError e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.ScriptExecutionErrorHelper.write (out, e);
         }
         catch (net.jalnero.smgt.sae.sae.ScriptSyntaxError e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.ScriptSyntaxErrorHelper.write (out, e);
         }
         catch (net.jalnero.smgt.sae.sae.OperationFailed e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.OperationFailedHelper.write (out, e);
         }
         break;
       }


       case 3:  // sae/ScriptProcessor/listInstalledScripts
       {
         // listInstalledScripts declares no user exceptions, so there is no try block, and
         // anything it throws goes straight to the ORB.
         out = handler.createReply();
         String result[] = null;
         result = this.listInstalledScripts ();
         net.jalnero.smgt.sae.sae.StringSeqHelper.write (out, result);
         break;
       }


       case 4:  // sae/ScriptProcessor/install
       {
         try {
           // Inputs in wire order: the script name as a narrow string, the source text as a wide
           // string, then a boolean that becomes install's third parameter.
           String sourceName = in.read_string ();
           String source = in.read_wstring ();
           boolean scheduled = in.read_boolean ();
           out = handler.createReply();
           this.install (sourceName, source, scheduled);
         }
         catch (net.jalnero.smgt.sae.sae.ScriptSyntaxError e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.ScriptSyntaxErrorHelper.write (out, e);
         }
         catch (net.jalnero.smgt.sae.sae.OperationFailed e)
         {
           out = handler.createExceptionReply ();
           net.jalnero.smgt.sae.sae.OperationFailedHelper.write (out, e);
         }
         break;
       }

       default:
         // Not reached while every index in the table has its own case; out would stay null.
         break;
     }

     return out;
  } // _invoke

  public String[] _all_interfaces (org.omg.PortableServer.POA poa, byte[] objectId)
  {
    // Returns the field itself rather than a copy, so every caller gets the same array instance.
    return repositoryIds;
  }

  private final void initRepositoryIds ()
  {
    // Lists both ScriptProcessor and SAEFeature, so the servant reports support for each of those
    // interfaces.
    repositoryIds = new String[]{
    "IDL:smgt.jalnero.net/sae/ScriptProcessor:1.0", 
    "IDL:smgt.jalnero.net/sae/SAEFeature:1.0"};
  }

  private String[] repositoryIds;

  public ScriptProcessorPOA()
  {
    // The ids are set here because _all_interfaces returns the field without checking it for null.
    this.initRepositoryIds();
  }

} // class ScriptProcessorPOA

/*
 * Client-side proxy for an EventNotification object reference. For a remote object, each operation
 * writes its name and arguments to a request, invokes it and reads the result from the reply. For
 * an object in the same process, it gets the servant through _servant_preinvoke and calls it
 * directly, then releases it in a finally block. A RemarshalException makes the loop build and
 * send the request again. Application exceptions in a reply are turned back into UnknownRouter or
 * IllegalArgument by repository ID, and any other ID becomes a RuntimeException.
 */
package net.jalnero.smgt.sae.event;

public class _EventNotificationStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.sae.event.EventNotification
{

  // IDL operations
	public String getSaeID ()
	{
    // _input starts as null, so the finally block hands _releaseReply either the reply received or
    // null when _invoke never returned.
    org.omg.CORBA.portable.InputStream _input = null;
      // The loop repeats only through the continue on RemarshalException; every other path returns
      // or throws on the first pass.
      while (true)
      {
        // Checked again on each pass, so a retry re-decides between marshalling and a direct call.
        if (!this._is_local ())
        {
          try
          {
            // The true flag asks for a reply. getSaeID has no arguments, so the request carries
            // only the operation name.
            org.omg.CORBA.portable.OutputStream _output = _request ("getSaeID", true);
            _input = _invoke (_output);
            String _result = _input.read_string ();
            return _result;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              // The ORB asks for the request to be rebuilt and sent again. The finally block runs
              // first, then the loop starts a new request.
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            // getSaeID declares no user exceptions, so any application exception ends as a
            // RuntimeException that carries its ID.
            String _exception_id = _exception.getId ();
            throw new RuntimeException ("Unexpected exception " + _exception_id);
          }
          finally {
            // Runs on return, on retry and on throw, so the reply stream of every pass is handed
            // back to the ORB.
            this._releaseReply (_input);
          }
        }
        else
        {
          // Passes the operation name and the expected servant type. A null result ends the call
          // with UNKNOWN instead of a retry.
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("getSaeID", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            String _result = _servant.getSaeID ();
            return _result;
          }

          finally {
            // Matches every successful preinvoke with a postinvoke, even when the servant call
            // throws.
            _servant_postinvoke (_so);
          }
        }
      }
	} // getSaeID

	public void registerRouterListener (net.jalnero.smgt.sae.event.RouterListener listener)
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("registerRouterListener", true);
            // The listener is written as an object reference, the only argument after the
            // operation name.
            net.jalnero.smgt.sae.event.RouterListenerHelper.write (_output, listener);
            _input = _invoke (_output);
            // The reply carries no result; getting here means the call finished without an
            // exception.
            return;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            throw new RuntimeException ("Unexpected exception " + _exception_id);
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("registerRouterListener", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            // In the local case the caller's listener object is passed to the servant as is,
            // without marshalling.
            _servant.registerRouterListener (listener);
            return;
          }

          finally {
            _servant_postinvoke (_so);
          }
        }
      }
	} // registerRouterListener

	public void unregisterRouterListener (net.jalnero.smgt.sae.event.RouterListener listener)
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("unregisterRouterListener", true);
            // Encoded the same way as in registerRouterListener, so both calls send the listener
            // in one form.
            net.jalnero.smgt.sae.event.RouterListenerHelper.write (_output, listener);
            _input = _invoke (_output);
            return;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            throw new RuntimeException ("Unexpected exception " + _exception_id);
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("unregisterRouterListener", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            // The same listener object reaches the servant directly, with no reference conversion.
            _servant.unregisterRouterListener (listener);
            return;
          }

          finally {
            _servant_postinvoke (_so);
          }
        }
      }
	} // unregisterRouterListener

	public String[] getManagedRouterNames ()
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("getManagedRouterNames", true);
            _input = _invoke (_output);
            // The whole reply body is one string sequence, decoded by StringSeqHelper from the sae
            // package.
            String _result[] = net.jalnero.smgt.sae.sae.StringSeqHelper.read (_input);
            return _result;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            throw new RuntimeException ("Unexpected exception " + _exception_id);
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("getManagedRouterNames", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            // The servant's own array is returned to the caller, with no copy made at this layer.
            String _result[] = _servant.getManagedRouterNames ();
            return _result;
          }

          finally {
            _servant_postinvoke (_so);
          }
        }
      }
	} // getManagedRouterNames

	public boolean ipUp (String routerName, byte[] inetAddr, int ifIndex, net.jalnero.smgt.sae.event.EventAttr[] eventAttributeList) throws net.jalnero.smgt.sae.event.UnknownRouter, net.jalnero.smgt.sae.event.IllegalArgument
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("ipUp", true);
            // Order on the wire is routerName, address octets, ifIndex as a long, then the
            // attribute sequence. The receiving side has to read them in exactly this order.
            _output.write_string (routerName);
            net.jalnero.smgt.sae.event.InetAddressHelper.write (_output, inetAddr);
            _output.write_long (ifIndex);
            net.jalnero.smgt.sae.event.EventAttrSeqHelper.write (_output, eventAttributeList);
            _input = _invoke (_output);
            // A single boolean is the whole reply body.
            boolean _result = _input.read_boolean ();
            return _result;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            // The exception's ID selects which helper decodes the body. Each helper then reads the
            // ID again from the stream and checks it before it reads the message.
            if (_exception_id.equals ("IDL:smgt.jalnero.net/event/UnknownRouter:1.0"))
            {
              throw net.jalnero.smgt.sae.event.UnknownRouterHelper.read (_exception.getInputStream ());
            }
            else if (_exception_id.equals ("IDL:smgt.jalnero.net/event/IllegalArgument:1.0"))
            {
              throw net.jalnero.smgt.sae.event.IllegalArgumentHelper.read (_exception.getInputStream ());
            }
            else
            {
              // An ID other than the two declared exceptions becomes a RuntimeException that names
              // that ID.
              throw new RuntimeException ("Unexpected exception " + _exception_id);
            }
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("ipUp", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            // In-process calls skip marshalling. The servant gets the caller's own arrays, and any
            // UnknownRouter or IllegalArgument it throws reaches the caller directly.
            boolean _result = _servant.ipUp (routerName, inetAddr, ifIndex, eventAttributeList);
            return _result;
          }

          finally {
            _servant_postinvoke (_so);
          }
        }
      }
	} // ipUp

	public boolean ipDown (String routerName, byte[] inetAddr, net.jalnero.smgt.sae.event.EventAttr[] eventAttributeList) throws net.jalnero.smgt.sae.event.UnknownRouter, net.jalnero.smgt.sae.event.IllegalArgument
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("ipDown", true);
            // Same layout as ipUp without the interface index: routerName, address octets, then
            // the attributes.
            _output.write_string (routerName);
            net.jalnero.smgt.sae.event.InetAddressHelper.write (_output, inetAddr);
            net.jalnero.smgt.sae.event.EventAttrSeqHelper.write (_output, eventAttributeList);
            _input = _invoke (_output);
            boolean _result = _input.read_boolean ();
            return _result;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            // Mapped exactly as in ipUp, since both operations declare the same two exceptions.
            if (_exception_id.equals ("IDL:smgt.jalnero.net/event/UnknownRouter:1.0"))
            {
              throw net.jalnero.smgt.sae.event.UnknownRouterHelper.read (_exception.getInputStream ());
            }
            else if (_exception_id.equals ("IDL:smgt.jalnero.net/event/IllegalArgument:1.0"))
            {
              throw net.jalnero.smgt.sae.event.IllegalArgumentHelper.read (_exception.getInputStream ());
            }
            else
            {
              throw new RuntimeException ("Unexpected exception " + _exception_id);
            }
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("ipDown", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            boolean _result = _servant.ipDown (routerName, inetAddr, eventAttributeList);
            return _result;
          }

          finally {
            _servant_postinvoke (_so);
          }
        }
      }
	} // ipDown

	public byte[][] ipSynchronize (String ruserName, net.jalnero.smgt.sae.event.EventAttr[][] entryList) throws net.jalnero.smgt.sae.event.UnknownRouter, net.jalnero.smgt.sae.event.IllegalArgument
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("ipSynchronize", true);
            _output.write_string (ruserName);
            // The nested attribute lists go out as one sequence of sequences. The reply is decoded
            // by InetAddressSeqHelper into one byte array per address.
            net.jalnero.smgt.sae.event.EventAttrSeqSeqHelper.write (_output, entryList);
            _input = _invoke (_output);
            byte _result[][] = net.jalnero.smgt.sae.event.InetAddressSeqHelper.read (_input);
            return _result;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            // Same mapping as ipUp and ipDown: the two declared IDs are rebuilt as their exception
            // types, and anything else becomes a RuntimeException.
            if (_exception_id.equals ("IDL:smgt.jalnero.net/event/UnknownRouter:1.0"))
            {
              throw net.jalnero.smgt.sae.event.UnknownRouterHelper.read (_exception.getInputStream ());
            }
            else if (_exception_id.equals ("IDL:smgt.jalnero.net/event/IllegalArgument:1.0"))
            {
              throw net.jalnero.smgt.sae.event.IllegalArgumentHelper.read (_exception.getInputStream ());
            }
            else
            {
              throw new RuntimeException ("Unexpected exception " + _exception_id);
            }
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("ipSynchronize", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          EventNotificationOperations _servant = (EventNotificationOperations)_so.servant;
          try
          {
            // Local calls return the servant's byte arrays directly, with no encoding on either
            // side.
            byte _result[][] = _servant.ipSynchronize (ruserName, entryList);
            return _result;
          }

          finally {
            _servant_postinvoke (_so);
          }
        }
      }
	} // ipSynchronize

  // Type-specific CORBA::Object operations
  private String[] __ids;

  /**
   * ObjectImpl uses these IDs in its type checks. Both the EventNotification and the SAEFeature
   * IDs are listed, so a check against either one matches.
   */
  public String[] _ids ()
  {
    return __ids;
  } // _ids

  private final void initIds()
  {
    __ids= new String[] {"IDL:smgt.jalnero.net/event/EventNotification:1.0",
 "IDL:smgt.jalnero.net/sae/SAEFeature:1.0" };
  } // initIds

  /**
   * Fills __ids; without this step _ids would return null.
   */
  public _EventNotificationStub()
  {
    initIds();
  } // ctor
  static Class eventNotificationOperationsClass;

  /**
   * Resolved once, when the class initializes: the array type name is loaded, and because resolve
   * is false its component type, EventNotificationOperations, is kept and also stored in
   * eventNotificationOperationsClass. A NoClassDefFoundError from lookupClass propagates out of
   * class initialization.
   */
  public static final Class _opsClass = eventNotificationOperationsClass == null 
      ? (eventNotificationOperationsClass = lookupClass("[Lnet.jalnero.smgt.sae.event.EventNotificationOperations;", false)) 
      : eventNotificationOperationsClass;

    // Loads a class by name; with resolve false the array's component type is returned
    static Class  lookupClass(String className, boolean resolve)
    {
    try
    {
        // The '[L...;' descriptor form makes Class.forName load an array class, not the interface
        // itself.
        Class  theClass = Class.forName(className);
        if(resolve)
        {
            return theClass;
        }
        else
        {
            return theClass.getComponentType();
        }
    }
    catch (ClassNotFoundException e)
    {
        // The ClassNotFoundException is kept as the cause. The cast is needed because initCause is
        // declared to return Throwable.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
} 
} // class _EventNotificationStub

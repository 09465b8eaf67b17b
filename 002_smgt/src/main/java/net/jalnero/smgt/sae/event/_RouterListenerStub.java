/*
 * Client-side proxy for a RouterListener reference. routerDown and routerUp each send routerName
 * and then happened. When the object is remote they are marshalled into a request; when it is
 * local they are passed straight to the servant returned by _servant_preinvoke. A
 * RemarshalException repeats the request. Neither operation declares user exceptions, so any
 * application exception becomes a RuntimeException that carries its repository ID.
 */
package net.jalnero.smgt.sae.event;

public class _RouterListenerStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.sae.event.RouterListener
{

  // IDL operations
  // Implementation of net.jalnero.smgt.sae.event.RouterListenerOperations
	public void routerDown (String routerName, String happened)
	{
    // Starts as null, so the finally block can release whichever reply, if any, this pass
    // received.
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("routerDown", true);
            // The two strings are written in the order the RouterListenerPOA skeleton reads them:
            // routerName, then happened.
            _output.write_string (routerName);
            _output.write_string (happened);
            _input = _invoke (_output);
            // No result is read; the reply only confirms that the call completed.
            return;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              // Resends after the finally block has released the current reply.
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
          // _opsClass names RouterListenerOperations as the servant type. A null result ends the
          // call with UNKNOWN.
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("routerDown", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          RouterListenerOperations _servant = (RouterListenerOperations)_so.servant;
          try
          {
            _servant.routerDown (routerName, happened);
            return;
          }

          finally {
            // Always matches the preinvoke, including when routerDown throws.
            _servant_postinvoke (_so);
          }
        }
      }
	} // routerDown

	public void routerUp (String routerName, String happened)
	{
    org.omg.CORBA.portable.InputStream _input = null;
      while (true)
      {
        if (!this._is_local ())
        {
          try
          {
            org.omg.CORBA.portable.OutputStream _output = _request ("routerUp", true);
            // Same argument order as routerDown; only the operation name differs.
            _output.write_string (routerName);
            _output.write_string (happened);
            _input = _invoke (_output);
            return;
          }

          catch  (org.omg.CORBA.portable.RemarshalException _exception) {
              continue;
          }

          catch  (org.omg.CORBA.portable.ApplicationException _exception) {
            String _exception_id = _exception.getId ();
            // routerUp declares no user exceptions, so every application exception ID ends up
            // here.
            throw new RuntimeException ("Unexpected exception " + _exception_id);
          }
          finally {
            this._releaseReply (_input);
          }
        }
        else
        {
          org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("routerUp", _opsClass);
          if (_so == null)
            throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
          RouterListenerOperations _servant = (RouterListenerOperations)_so.servant;
          try
          {
            _servant.routerUp (routerName, happened);
            return;
          }

          finally {
            // Runs even when routerUp throws, so no preinvoke is left without its postinvoke.
            _servant_postinvoke (_so);
          }
        }
      }
	} // routerUp

  // Type-specific CORBA::Object operations
  private String[] __ids;

  public String[] _ids ()
  {
    return __ids;
  } // _ids

  private final void initIds()
  {
    // A single ID: this stub reports only the RouterListener interface.
    __ids= new String[] {"IDL:smgt.jalnero.net/event/RouterListener:1.0" };
  } // initIds

  public _RouterListenerStub()
  {
    initIds();
  } // ctor
  static Class routerListenerOperationsClass;

  /**
   * Resolved at class initialization through lookupClass, from the array descriptor, keeping the
   * component type. A missing class appears as NoClassDefFoundError.
   */
  public static final Class _opsClass = routerListenerOperationsClass == null 
      ? (routerListenerOperationsClass = lookupClass("[Lnet.jalnero.smgt.sae.event.RouterListenerOperations;", false)) 
      : routerListenerOperationsClass;

    // Loads a class by name; with resolve false the array's component type is returned
    static Class  lookupClass(String className, boolean resolve)
    {
    try
    {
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
        // The cause is kept. The cast is needed because initCause returns Throwable.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
} 
} // class _RouterListenerStub

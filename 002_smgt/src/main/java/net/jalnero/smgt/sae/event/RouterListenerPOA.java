/*
 * Server-side base for RouterListener objects. The ORB calls _invoke with an operation name and an
 * argument stream; _invoke decodes the arguments and calls routerDown or routerUp, which a
 * subclass supplies. Operation names are mapped once, in a static table, to switch indices. The
 * repository ID list is built in the constructor and reported through _all_interfaces.
 */
package net.jalnero.smgt.sae.event;

public abstract class RouterListenerPOA extends org.omg.PortableServer.Servant
 implements net.jalnero.smgt.sae.event.RouterListenerOperations, org.omg.CORBA.portable.InvokeHandler
{

  /**
   * Shared by all instances and filled only in the static block. The integers stored here must
   * match the case labels in _invoke.
   */
  private static final java.util.Hashtable _methods = new java.util.Hashtable ();
  static
  {
    _methods.put ("routerDown", new java.lang.Integer (0));
    _methods.put ("routerUp", new java.lang.Integer (1));
  }

  public net.jalnero.smgt.sae.event.RouterListener _this()
  {
    return net.jalnero.smgt.sae.event.RouterListenerHelper.narrow(super._this_object());
  } // _this

  public net.jalnero.smgt.sae.event.RouterListener _this(org.omg.CORBA.ORB orb)
  {
    return net.jalnero.smgt.sae.event.RouterListenerHelper.narrow(super._this_object(orb));
  } // _this

  public org.omg.CORBA.portable.OutputStream _invoke(String method,
                                org.omg.CORBA.portable.InputStream _input,
                                org.omg.CORBA.portable.ResponseHandler handler)
    throws org.omg.CORBA.SystemException
  {
    org.omg.CORBA.portable.OutputStream _out = null;
  // Check whether a method name is available in hash table
  java.lang.Integer opsIndex = (java.lang.Integer)_methods.get ( method );

  // Names outside the table are rejected with BAD_OPERATION instead of reaching the switch.
  if ( null == opsIndex )
    throw new org.omg.CORBA.BAD_OPERATION(method + " not found");

  switch ( opsIndex.intValue() )
  {
    case 0: // event/RouterListener/routerDown
      {
        // Arguments are read in the order the caller wrote them: routerName first, then happened.
        String routerName = _input.read_string();
        String happened = _input.read_string();
        // The reply stream is created before the servant runs. Both operations are void, so
        // nothing more is written to it.
        _out = handler.createReply();
        routerDown(routerName, happened);
        break;
      }
    case 1: // event/RouterListener/routerUp
      {
        String routerName = _input.read_string();
        String happened = _input.read_string();
        _out = handler.createReply();
        routerUp(routerName, happened);
        break;
      }
  }

  return _out;
  } // _invoke

  // Type-specific CORBA::Object operations
  private String[] __ids;

  public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId)
  {
    return __ids;
  } // _all_interfaces

  private final void initIds()
  {
    // Lists only the RouterListener ID. _all_interfaces returns this same array whatever POA and
    // object ID it is given.
    __ids= new String[] {"IDL:smgt.jalnero.net/event/RouterListener:1.0" };
  } // initIds

  public RouterListenerPOA ()
  {
    initIds();
  } // ctor

} // class RouterListenerPOA

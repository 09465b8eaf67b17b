/*
 * Client-side proxy that reads six values from a remote or colocated service-manager management
 * interface: a name, a class name and four counters. Each method first loops over a remote path
 * that builds a request named after the operation, invokes it and decodes a single result from the
 * reply, retrying whenever the ORB asks for remarshalling. Once the reference is local, the same
 * method instead asks the ORB for a servant matching _opsClass, calls it directly and releases it
 * afterwards. The constructor fills the repository id list that _ids reports, and the static
 * initialiser resolves _opsClass before any method can run.
 */
package net.jalnero.smgt.sysman.mi;

/**
 * Allows viewing of the service state of the SM.
 * No Requests or Notifications.
 */
public class _ServiceManagerMIStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.sysman.mi.ServiceManagerMI
{

  /*
   * Retrieves the name of the management interface
   */
  public String name ()
  {
    // a remarshal request retries the remote call
    while (!_is_local ())
    {
        // Starts as null so that the finally block hands null to _releaseReply when _request or
        // _invoke throws before any reply exists.
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            // Attribute reads go out under the _get_ prefix of the attribute name; true marks the
            // request as expecting a reply, which the read below depends on.
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_name", true);
            $in = _invoke ($out);
            String $result = $in.read_string ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            // The operation declares no user exceptions, so any application exception reply is
            // reported as an unchecked RuntimeException carrying only the repository id.
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            // Runs on every exit from the try, including the return and the remarshal case, so
            // each attempt releases its own reply before the loop repeats.
            _releaseReply ($in);
        }
    }
    // Reached only once _is_local is true; the ORB returns null here when it cannot supply a
    // servant of type _opsClass for this reference.
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_name", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations _self = (net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations) _so.servant;
    try {
        return _self.name ();
    } finally {
        // Paired with the successful preinvoke so the ORB can end the local call even when the
        // servant throws; skipped when preinvoke gave null because that path throws first.
        _servant_postinvoke (_so);
    }
  }

  /*
   * Queries the number of times agents have been activated
   * by the SM
   */
  public int activations ()
  {
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_activations", true);
            $in = _invoke ($out);
            // The IDL value is an unsigned 32-bit long held in a Java int, so counts above
            // 2147483647 read as negative, e.g. 4294967295 arrives as -1.
            int $result = $in.read_ulong ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_activations", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations _self = (net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations) _so.servant;
    try {
        return _self.activations ();
    } finally {
        _servant_postinvoke (_so);
    }
  }

  /*
   * Queries the number of times agents have been deactivated
   * by the SM
   */
  public int deactivations ()
  {
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_deactivations", true);
            $in = _invoke ($out);
            int $result = $in.read_ulong ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_deactivations", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations _self = (net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations) _so.servant;
    try {
        return _self.deactivations ();
    } finally {
        _servant_postinvoke (_so);
    }
  }

  /* 
   * Gets the class name of the instrumented class
   */
  public String getClassName ()
  {
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            // getClassName is an IDL operation rather than an attribute, so its request name
            // carries no _get_ prefix; the local path below uses the same name.
            org.omg.CORBA.portable.OutputStream $out = _request ("getClassName", true);
            $in = _invoke ($out);
            String $result = $in.read_string ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("getClassName", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations _self = (net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations) _so.servant;
    try {
        return _self.getClassName ();
    } finally {
        _servant_postinvoke (_so);
    }
  }

  /*
   * Queries the number of agents that failed to activate
   */
  public int activationErrors ()
  {
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_activationErrors", true);
            $in = _invoke ($out);
            int $result = $in.read_ulong ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_activationErrors", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations _self = (net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations) _so.servant;
    try {
        return _self.activationErrors ();
    } finally {
        _servant_postinvoke (_so);
    }
  }

  /*
   * Number of currently active objects
   */
  public int numCurrentlyActive ()
  {
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_numCurrentlyActive", true);
            $in = _invoke ($out);
            int $result = $in.read_ulong ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_numCurrentlyActive", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations _self = (net.jalnero.smgt.sysman.mi.ServiceManagerMIOperations) _so.servant;
    try {
        return _self.numCurrentlyActive ();
    } finally {
        _servant_postinvoke (_so);
    }
  }
  
  /**
   * This static block is called the first time the class is referenced and
   * initialises the _opsClass member variable which is used by the other
   * operations.
   */
   private static java.lang.Class serviceManagerMIOperationsClass = null;
   public static final java.lang.Class _opsClass;
   static {
       java.lang.Class c;
       // The holder field is still null the first time this runs, so the lookup happens once per
       // class load and the result is kept in both fields.
       if ((c = serviceManagerMIOperationsClass) == null) {
          // With false, classForName unwraps the loaded array class to its element type, so
          // _opsClass becomes the ServiceManagerMIOperations interface itself.
          c = classForName("[Lnet.jalnero.smgt.sysman.mi.ServiceManagerMIOperations;", false);
          serviceManagerMIOperationsClass = c;
       }
       _opsClass = c;
   }
  
  /**
   * Loads the named class through Class.forName; with array false the caller must pass an array
   * descriptor, since getComponentType returns null for a class that is not an array.
   */
  static java.lang.Class classForName(final String className, final boolean array) throws java.lang.ExceptionInInitializerError {
    try {
      java.lang.Class c = java.lang.Class.forName(className);
      if (!array) c = c.getComponentType();
      return c;
    } catch (java.lang.ClassNotFoundException cnfe) {
        // A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException kept as
        // its cause; raised from the static block it leaves this stub class unusable.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  } 
  
  /**
   * Most-derived id first, then the inherited ManagementInterface id, so _is_a checks on this
   * reference can match either interface.
   */
  private final void initIds() {
      ids = new String[] {
      "IDL:net/jalnero/smgt/sysman/mi/ServiceManagerMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
      };
  }
    

/**
 * No ORB delegate is set here; ObjectImpl throws BAD_OPERATION from _is_local and _request until
 * one is attached, so the methods above need it first.
 */
public _ServiceManagerMIStub() {
    super();
    initIds();
}

private String[] ids;
/**
 * Returns the array built by initIds; _is_a on this stub compares requested ids against it.
 */
public String[] _ids() { return ids; }
}

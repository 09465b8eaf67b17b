/*
 * Client-side proxy that reads three values from a remote or colocated shared object repository
 * management interface: a count of loaded groups, an uptime counter and a class name. Each call
 * loops over a remote request that expects one reply value, retries when the ORB signals
 * remarshalling and turns any application exception reply into a RuntimeException; once the
 * reference is local it calls the servant obtained against _opsClass directly instead. _opsClass
 * comes from the static initialiser and the repository ids from the constructor, both set before
 * any method runs.
 */
package net.jalnero.smgt.sysman.mi;

/**
 * Allows viewing of the state of the SOR.
 * No Requests or Notifications.
 */
public class _SharedObjectRepositoryMIStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMI {

	/**
	 * ids stays null until initIds runs, so this call is what gives _ids its two repository ids.
	 */
	public _SharedObjectRepositoryMIStub() {
		super();
		initIds();
	}
  /*
   * Retrieves the number of currently loaded process groups in the
   * SOR
   */
  public int numberLoadedPGs ()
  {
    // a remarshal request retries the remote call
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            // Attribute reads use the _get_ prefix, the same name passed to _servant_preinvoke
            // below, so both paths name the same call.
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_numberLoadedPGs", true);
            $in = _invoke ($out);
            // Unsigned IDL long decoded into a Java int: a count of 3000000000 reads back as
            // -1294967296.
            int $result = $in.read_ulong ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            // Runs after each attempt, including remarshal retries, and accepts a null stream when
            // no reply was read.
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_numberLoadedPGs", _opsClass);
    // A null servant wrapper means the ORB cannot serve this reference locally, and the stub has
    // no fallback, so the call fails with UNKNOWN.
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations _self = (net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations) _so.servant;
    try {
        return _self.numberLoadedPGs ();
    } finally {
        _servant_postinvoke (_so);
    }
  }

  /*
   * Queries the total uptime that the SOR has been
   * running
   */
  public int upTime ()
  {
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            // Decoded the same unsigned way as numberLoadedPGs; the unit of the value is set by
            // the servant, not by this stub.
            org.omg.CORBA.portable.OutputStream $out = _request ("_get_upTime", true);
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
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("_get_upTime", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations _self = (net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations) _so.servant;
    try {
        return _self.upTime ();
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
            // No _get_ prefix because getClassName is an operation, not an attribute.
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
    net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations _self = (net.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations) _so.servant;
    try {
        return _self.getClassName ();
    } finally {
        _servant_postinvoke (_so);
    }
  }
  
  /**
   * This static block is called the first time the class is referenced and
   * initialises the _opsClass member variable which is used by the other
   * operations.
   */
   private static java.lang.Class sharedObjectRepositoryMIOperationsClass = null;
   public static final java.lang.Class _opsClass;
   static {
       java.lang.Class c;
       // The holder is null on first load, so the lookup runs once; classForName with false yields
       // the SharedObjectRepositoryMIOperations interface from its array descriptor.
       if ((c = sharedObjectRepositoryMIOperationsClass) == null) {
          c = classForName("[Lnet.jalnero.smgt.sysman.mi.SharedObjectRepositoryMIOperations;", false);
          sharedObjectRepositoryMIOperationsClass = c;
       }
       _opsClass = c;
   }
  
  static java.lang.Class classForName(final String className, final boolean array) throws java.lang.ExceptionInInitializerError {
    try {
      java.lang.Class c = java.lang.Class.forName(className);
      // Unwraps the array class to its element type; for a non-array name this would give null.
      if (!array) c = c.getComponentType();
      return c;
    } catch (java.lang.ClassNotFoundException cnfe) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  } 
  
  /**
   * Lists this interface's id and the inherited ManagementInterface id, most-derived first.
   */
  private final void initIds() {
      ids = new String[] {
      "IDL:net/jalnero/smgt/sysman/mi/SharedObjectRepositoryMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"
      };
  }
    
/**
 * Set only by initIds in the constructor; _ids hands back this same array.
 */
private String[] ids;
public String[] _ids() { return ids; }
}

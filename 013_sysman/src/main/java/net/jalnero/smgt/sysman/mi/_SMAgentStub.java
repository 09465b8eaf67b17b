package net.jalnero.smgt.sysman.mi;

/**
 * Client stub for the SMAgent interface, used to register and unregister
 * MIs and to post notifications.
 */
public class _SMAgentStub extends org.omg.CORBA.portable.ObjectImpl implements net.jalnero.smgt.sysman.mi.SMAgent
{
  /**
   * Null until the constructor runs initIds.
   */
  private String[] ids = null;
  public String[] _ids() { return ids; }

  /**
   * Unregister the MI instance registered under the given index.
   * Does not delete MI.
   */
  public void unregisterMI (String compName, String miName, short miIndex) throws net.jalnero.smgt.sysman.mi.OperationFailed
  {
    // a remarshal request retries the remote call
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            // Arguments must be written in IDL parameter order. The flag asks for a reply, which
            // is also how OperationFailed comes back.
            org.omg.CORBA.portable.OutputStream $out = _request ("unregisterMI", true);
            $out.write_string (compName);
            $out.write_string (miName);
            // miIndex goes out as an IDL unsigned short carried in a Java short, so index 65535 is
            // -1 here.
            $out.write_ushort (miIndex);
            $in = _invoke ($out);
            return;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            // Only OperationFailed maps to a typed exception. Any other user exception id becomes
            // a RuntimeException naming that id.
            if (_id.equals ("IDL:net/jalnero/smgt/sysman/mi/OperationFailed:1.0"))
                throw net.jalnero.smgt.sysman.mi.OperationFailedHelper.read ($ex.getInputStream ());
            else
                throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            // Runs after every attempt, including a remarshal retry, so each reply is released
            // before the next request. $in is still null if _invoke threw.
            _releaseReply ($in);
        }
    }
    // Reached only for a local reference. A null ServantObject ends the call with UNKNOWN and
    // never falls back to a remote request.
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("unregisterMI", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.SMAgentOperations _self = (net.jalnero.smgt.sysman.mi.SMAgentOperations) _so.servant;
    try {
        _self.unregisterMI (compName, miName, miIndex);
    } finally {
        // Must pair with _servant_preinvoke on every path, including when the servant throws.
        _servant_postinvoke (_so);
    }
  }

  /**
   * Register the MI instance with the SM
   * @param compName name of the component the MI belongs to
   * @param miName name used to access MI instance.
   * @param mi ManagementInterface which implements MI functionality.
   * @return index assigned to the MI instance
   */
  public short registerMI (String compName, String miName, net.jalnero.smgt.sysman.mi.ManagementInterface mi) throws net.jalnero.smgt.sysman.mi.OperationFailed
  {
    // a remarshal request retries the remote call
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            org.omg.CORBA.portable.OutputStream $out = _request ("registerMI", true);
            $out.write_string (compName);
            $out.write_string (miName);
            net.jalnero.smgt.sysman.mi.ManagementInterfaceHelper.write ($out, mi);
            $in = _invoke ($out);
            // Indices above 32767 arrive as negative shorts, e.g. 40000 reads as -25536.
            short $result = $in.read_ushort ();
            return $result;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            if (_id.equals ("IDL:net/jalnero/smgt/sysman/mi/OperationFailed:1.0"))
                throw net.jalnero.smgt.sysman.mi.OperationFailedHelper.read ($ex.getInputStream ());
            else
                throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("registerMI", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.SMAgentOperations _self = (net.jalnero.smgt.sysman.mi.SMAgentOperations) _so.servant;
    try {
        return _self.registerMI (compName, miName, mi);
    } finally {
        _servant_postinvoke (_so);
    }
  }

  /**
   * Posts a notification for an MI instance.
   * @param compName name of the component the MI belongs to
   * @param miName name used to access MI instance.
   * @param miIndex index returned to MI at registration.
   * @param trap the notification to post
   */
  public void _notify (String compName, String miName, short miIndex, net.jalnero.smgt.sysman.mi.Notification trap) throws net.jalnero.smgt.sysman.mi.OperationFailed
  {
    // a remarshal request retries the remote call
    while (!_is_local ())
    {
        org.omg.CORBA.portable.InputStream $in = null;
        try {
            // The operation on the wire is "notify". The Java method is _notify because
            // Object.notify is final.
            org.omg.CORBA.portable.OutputStream $out = _request ("notify", true);
            $out.write_string (compName);
            $out.write_string (miName);
            $out.write_ushort (miIndex);
            ((org.omg.CORBA_2_3.portable.OutputStream) $out).write_value (trap);
            $in = _invoke ($out);
            return;
        } catch (org.omg.CORBA.portable.RemarshalException $rm) {
        } catch (org.omg.CORBA.portable.ApplicationException $ex) {
            String _id = $ex.getId ();
            if (_id.equals ("IDL:net/jalnero/smgt/sysman/mi/OperationFailed:1.0"))
                throw net.jalnero.smgt.sysman.mi.OperationFailedHelper.read ($ex.getInputStream ());
            else
                throw new RuntimeException ("Unexpected exception " + _id);
        } finally {
            _releaseReply ($in);
        }
    }
    org.omg.CORBA.portable.ServantObject _so = _servant_preinvoke ("notify", _opsClass);
    if (_so == null)
      throw new org.omg.CORBA.UNKNOWN ("local invocations not supported!");
    net.jalnero.smgt.sysman.mi.SMAgentOperations _self = (net.jalnero.smgt.sysman.mi.SMAgentOperations) _so.servant;
    try {
        _self._notify (compName, miName, miIndex, trap);
    } finally {
        _servant_postinvoke (_so);
    }
  }
  
  /**
   * This static block is called the first time the class is referenced and
   * initialises the _opsClass member variable which is used by the other
   * operations.
   */
  private static java.lang.Class smAgentOperationsClass = null;
  public static final java.lang.Class _opsClass;
 
  static {
    java.lang.Class c;
 
    // The cache is still null when the static block runs, so the lookup happens once per class
    // load.
    if ((c = smAgentOperationsClass) == null) {
      // The array descriptor is loaded and then unwrapped because array is false, so
      // "[Lnet.jalnero.smgt.sysman.mi.SMAgentOperations;" yields the SMAgentOperations interface
      // itself.
      c = classForName("[Lnet.jalnero.smgt.sysman.mi.SMAgentOperations;", false);
      smAgentOperationsClass = c;
    }
    _opsClass = c;
  }
  
  static java.lang.Class classForName(final String className, final boolean array) throws java.lang.ExceptionInInitializerError {
    try {
      java.lang.Class c = java.lang.Class.forName(className);
      // With array false the component type is returned, so "[Lx.Y;" gives x.Y. With true, the
      // array class itself comes back.
      if (!array) c = c.getComponentType();
      return c;
    } catch (java.lang.ClassNotFoundException cnfe) {
        // Thrown from the static block, this stops class initialisation with a
        // NoClassDefFoundError whose cause is the ClassNotFoundException.
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
    }
  }  

	private final void initIds() {
		// ObjectImpl._is_a checks this repository id when the reference is narrowed.
		ids = new String[]{ "IDL:net/jalnero/smgt/sysman/mi/SMAgent:1.0" };
	}

	public _SMAgentStub () {
		super();
		initIds();
	}  
}

/*
 * Gives clients a typed proxy for a remote workflow management object. Each Java call becomes a
 * CORBA request or, when the target lives in the same ORB, a direct call on its servant. Every
 * method follows one shape: while the reference is remote, a loop marshals the arguments, invokes
 * the named operation and unmarshals the reply. Once the reference is local, a colocated path
 * borrows the servant through the ORB and releases it afterward. Most methods are attribute
 * accessors whose wire names carry a _get_ or _set_ prefix, while getClassName is a plain
 * operation; the static initializer resolves the operations interface once, and the constructor
 * fills the repository ids that _ids reports.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Because this extends ObjectImpl, the delegate attached to the instance decides whether _is_local
 * is true and carries out _request, _invoke and the servant hand-off, so every method below
 * depends on that delegate being set.
 */
public class _WorkflowMIStub extends ObjectImpl implements WorkflowMI {

  /**
   * Repository ids for this interface; stays null until initIds runs, which the constructor does
   * first.
   */
  private String __ids[] = null;

  /**
   * Hands back the internal array itself, so a caller that writes into it changes what later calls
   * see.
   */
  public String[] _ids() {
     return __ids;
  }

  /**
   * Reads nCancelledWorkflows. The loop repeats only when the ORB throws RemarshalException, and
   * each pass rechecks _is_local, so a retry can fall through to the colocated path.
   */
  public int nCancelledWorkflows() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        // The true flag asks for a response; any arguments must be written to the returned stream
        // before _invoke sends it.
        OutputStream _os = _request("_get_nCancelledWorkflows", true);
        _is = _invoke(_os);
        int __result = 0;
        // The IDL unsigned long travels as 32 bits and lands in a Java int, so 4294967295 on the
        // wire reads here as -1.
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        // Runs on every exit from the try, including the retry path; _is is still null here if
        // _request or _invoke threw before the assignment.
        _releaseReply(_is);
      }
    }
    // Colocated path: the ORB returns a ServantObject whose servant field holds the
    // implementation, checked against _opsClass.
    ServantObject _so = _servant_preinvoke("_get_nCancelledWorkflows", _opsClass);
    // A null ServantObject means the ORB refused direct access, and the call fails with UNKNOWN
    // instead of falling back to a remote request.
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    // The cast holds because _opsClass is WorkflowMIOperations itself.
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.nCancelledWorkflows();
    } finally {
      // Each successful preinvoke needs a matching postinvoke, so it sits in finally and still
      // runs when the servant method throws.
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads the action attribute through _get_action, using the same remote and colocated shape; the
   * overload action(int) writes it.
   */
  public int action() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_action", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_action", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.action();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads nRunningWorkflows through _get_nRunningWorkflows, with the same unsigned-to-int mapping,
   * so counts above 2147483647 come back negative.
   */
  public int nRunningWorkflows() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_nRunningWorkflows", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_nRunningWorkflows", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.nRunningWorkflows();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads eventFileSize through _get_eventFileSize; the 32-bit wire value caps what a caller can
   * see, and anything over 2147483647 appears negative.
   */
  public int eventFileSize() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_eventFileSize", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_eventFileSize", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.eventFileSize();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads persistentStoreSize through _get_persistentStoreSize, with the same retry loop and
   * colocated fallback.
   */
  public int persistentStoreSize() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_persistentStoreSize", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_persistentStoreSize", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.persistentStoreSize();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads instanceFileSize through _get_instanceFileSize, with the same retry loop and colocated
   * fallback.
   */
  public int instanceFileSize() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_instanceFileSize", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_instanceFileSize", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.instanceFileSize();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Writes the status attribute through _set_status.
   */
  public void status(int value) {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_set_status", true);
        // The value must be marshalled after _request and before _invoke, because _invoke sends
        // whatever the stream holds at that moment.
        _os.write_ulong(value);
        _is = _invoke(_os);
        // The reply has no body, so nothing is read from _is; the finally block still releases it.
        return;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_set_status", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    try {
      // No result is captured, but the preinvoke and postinvoke pairing is the same as in the
      // getters.
      _localServant.status(value);
    } finally {
      _servant_postinvoke(_so);
    }
  }

  /**
   * Writes the action attribute through _set_action; a negative int goes out as the same 32 bits,
   * so -1 reaches the server as 4294967295.
   */
  public void action(int value) {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_set_action", true);
        _os.write_ulong(value);
        _is = _invoke(_os);
        return;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_set_action", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    try {
      _localServant.action(value);
    } finally {
      _servant_postinvoke(_so);
    }
  }

  /**
   * Reads nPendingEvents through _get_nPendingEvents, with the same retry loop and colocated
   * fallback.
   */
  public int nPendingEvents() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_nPendingEvents", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_nPendingEvents", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.nPendingEvents();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads nCompletedWorkflows through _get_nCompletedWorkflows, with the same retry loop and
   * colocated fallback.
   */
  public int nCompletedWorkflows() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_nCompletedWorkflows", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_nCompletedWorkflows", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.nCompletedWorkflows();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * The request name has no _get_ prefix, so this is an ordinary IDL operation rather than an
   * attribute; otherwise it follows the same remote and colocated shape.
   */
  public String getClassName() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("getClassName", true);
        _is = _invoke(_os);
        java.lang.String __result = null;
        // The reply body is an IDL string, read into a Java String.
        __result = _is.read_string();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    String _result;
    try {
      _result = _localServant.getClassName();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads reportFileSize through _get_reportFileSize, with the same retry loop and colocated
   * fallback.
   */
  public int reportFileSize() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_reportFileSize", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_reportFileSize", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.reportFileSize();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads the status attribute through _get_status; status(int) writes it.
   */
  public int status() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_status", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_status", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.status();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Reads nActiveWorkflows through _get_nActiveWorkflows, with the same retry loop and colocated
   * fallback.
   */
  public int nActiveWorkflows() {
    while(!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_nActiveWorkflows", true);
        _is = _invoke(_os);
        int __result = 0;
        __result = _is.read_ulong();
        return __result;
      } catch(ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } catch(RemarshalException _rx) {
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_nActiveWorkflows", _opsClass);
    if(_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    WorkflowMIOperations _localServant = (WorkflowMIOperations)_so.servant;
    int _result;
    try {
      _result = _localServant.nActiveWorkflows();
    } finally {
      _servant_postinvoke(_so);
    }
    return _result;
  }

  /**
   * Set once by the static initializer and passed to every _servant_preinvoke, so the ORB can
   * check the servant type on the colocated path.
   */
  public static final Class _opsClass;

  /**
   * Cache that the static initializer consults before loading; it is neither private nor final, so
   * other code in the package can read or replace it.
   */
  static Class workflowMIOperationsClass;

  // Loads a class by name; unless keepArray is set, the component type of the loaded array class is returned.
  static Class loadClass(String className, boolean keepArray) {
    // The outer catch sends every throwable, including the NoClassDefFoundError built below,
    // through rethrow unchanged.
    try{
      try {
        Class c = Class.forName(className);
        if(!keepArray) {
          // For a name like "[Lpkg.Name;" this turns the loaded array class into pkg.Name.
          c = c.getComponentType();
        }
        return c;
      }
      catch(ClassNotFoundException ex) {
        // initCause keeps the ClassNotFoundException as the cause, and the cast is needed because
        // initCause returns Throwable.
        throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(ex);
      }
    }catch(Throwable t) {
      throw rethrow(t);
    } }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow (Throwable t) throws T {
    // The cast to T is erased at run time, so a checked throwable escapes without wrapping; the
    // RuntimeException return type only lets callers write throw rethrow(t).
    throw (T)t;
  }

  static 
  {
    Class c = workflowMIOperationsClass;
    if(c == null)
    {
      // The name is an array descriptor, so with keepArray false loadClass returns its component type.
      // _opsClass therefore ends up as WorkflowMIOperations itself, not the array class.
      c = workflowMIOperationsClass = loadClass("[Lnet.jalnero.smgt.sysman.mi.WorkflowMIOperations;", false);
    }
    // Assigned exactly once, whether the class came from the cache or was just loaded.
    _opsClass = c;
  }

  private final void initIds() {
    // Index 0 holds the id of WorkflowMI itself, followed by the ManagementInterface id.
    __ids = new String[2];
    __ids[0] = "IDL:net/jalnero/smgt/sysman/mi/WorkflowMI:1.0";
    __ids[1] = "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0";
  }

  /**
   * No delegate is set here; one must be attached with _set_delegate before any method that talks
   * to the ORB can work.
   */
  public _WorkflowMIStub()
  {
    initIds();
  }
}

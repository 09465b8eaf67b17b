/*
 * Gives a client typed access to a remote JpsCMTSLocatorMI object: three lookup counters and its
 * class name, each fetched over CORBA. Every method loops on the remote path while the target is
 * not colocated, marshalling a request for the IDL operation, invoking it, reading one value back
 * and releasing the reply. When the ORB reports the target as local, the method instead borrows
 * the servant with _servant_preinvoke, calls it directly and pairs that with _servant_postinvoke.
 * The ORB must attach a delegate to the stub before any of these calls, since ObjectImpl routes
 * them all through it.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _JpsCMTSLocatorMIStub extends ObjectImpl implements JpsCMTSLocatorMI {

  /**
   * Handed to _servant_preinvoke as the type the colocated servant must have, which is what lets
   * the later cast to the operations interface hold.
   */
  public static final java.lang.Class _opsClass = net.jalnero.smgt.sysman.mi.JpsCMTSLocatorMIOperations.class;

  /**
   * Set once by the constructor and returned as is by _ids, so every caller shares this one array.
   */
  private String[] ids;


  public java.lang.String[] _ids() {
    return ids;
  }

  /**
   * Reads the attribute through its IDL getter name with the _get_ prefix. The count is an IDL
   * unsigned long mapped to a Java int, so a value of 3000000000 comes back as -1294967296.
   */
  public int numNoMatchLookups() {
    // Only a RemarshalException sends control round again, and _is_local is checked anew each
    // time, so a retry can switch to the local branch.
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_numNoMatchLookups", true);
        _is = _invoke(_os);
        int _result;
        _result = _is.read_ulong();
        return _result;
      } catch (RemarshalException _rx) {
        // retry the request
      } catch (ApplicationException _ax) {
        // These getters declare no user exceptions, so any one reported is wrapped unchecked,
        // carrying just its repository id.
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_numNoMatchLookups", _opsClass);
    // Null means the ORB declined to hand out the servant; the call fails here rather than going
    // back to the remote loop.
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsCMTSLocatorMIOperations _localServant
        =(JpsCMTSLocatorMIOperations)_so.servant;
    try {
      return _localServant.numNoMatchLookups();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  public int numLookups() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_numLookups", true);
        _is = _invoke(_os);
        int _result;
        _result = _is.read_ulong();
        return _result;
      } catch (RemarshalException _rx) {
        // retry the request
      } catch (ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_numLookups", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsCMTSLocatorMIOperations _localServant
        =(JpsCMTSLocatorMIOperations)_so.servant;
    try {
      return _localServant.numLookups();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  public int numLookupErrors() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_numLookupErrors", true);
        _is = _invoke(_os);
        int _result;
        _result = _is.read_ulong();
        return _result;
      } catch (RemarshalException _rx) {
        // retry the request
      } catch (ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_numLookupErrors", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsCMTSLocatorMIOperations _localServant
        =(JpsCMTSLocatorMIOperations)_so.servant;
    try {
      return _localServant.numLookupErrors();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  public String getClassName() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("getClassName", true);
        _is = _invoke(_os);
        String _result;
        _result = _is.read_string();
        return _result;
      } catch (RemarshalException _rx) {
        // retry the request
      } catch (ApplicationException _ax) {
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsCMTSLocatorMIOperations _localServant
        =(JpsCMTSLocatorMIOperations)_so.servant;
    try {
      return _localServant.getClassName();
    } finally {
      _servant_postinvoke(_so);
    }
  }

  private final void initIds() {
    ids =
      new String[] {"IDL:net/jalnero/smgt/sysman/mi/JpsCMTSLocatorMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
  }

  public _JpsCMTSLocatorMIStub() {
    initIds();
  }
}

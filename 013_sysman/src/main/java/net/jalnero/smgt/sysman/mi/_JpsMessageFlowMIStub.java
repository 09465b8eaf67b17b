/*
 * Client stub for JpsMessageFlowMI, exposing one message flow's counters, its cumulative handling
 * time, its identifier and the implementing class name to remote callers. Every getter follows the
 * same two-branch pattern: a retry loop that marshals the IDL request, invokes it, reads one reply
 * value by its IDL type and releases the reply, and, once the target is colocated, a direct call
 * on the servant bracketed by _servant_preinvoke and _servant_postinvoke. Results come back as
 * unsigned long for the counts, long long for the handling time and string for the identifier and
 * class name.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _JpsMessageFlowMIStub extends ObjectImpl implements JpsMessageFlowMI {

  /**
   * Lets the ORB check that a colocated servant implements JpsMessageFlowMIOperations before the
   * getters cast to it.
   */
  public static final java.lang.Class _opsClass = net.jalnero.smgt.sysman.mi.JpsMessageFlowMIOperations.class;

  /**
   * Holds JpsMessageFlowMI first and ManagementInterface second; only initIds assigns it.
   */
  private String[] ids;


  public java.lang.String[] _ids() {
    return ids;
  }

  /**
   * Count read via the _get_msgHandled accessor; as an unsigned long held in an int, values past
   * 2147483647 wrap to negatives, so for example 2147483648 reads as -2147483648.
   */
  public int msgHandled() {
    // The body either returns, throws, or after a RemarshalException repeats; the check here then
    // also decides whether to go local instead.
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_msgHandled", true);
        _is = _invoke(_os);
        int _result;
        _result = _is.read_ulong();
        return _result;
      } catch (RemarshalException _rx) {
        // retry the request
      } catch (ApplicationException _ax) {
        // Any user exception reply becomes a RuntimeException naming only its repository id, with
        // the reply still released by the finally below.
        String _id = _ax.getId();
        throw new RuntimeException("Unexpected exception " + _id);
      } finally {
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_msgHandled", _opsClass);
    // Null means no servant is available for a direct call, and this is reported as UNKNOWN rather
    // than by retrying remotely.
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.msgHandled();
    } finally {
      // Must run after every successful _servant_preinvoke, including when the servant throws.
      _servant_postinvoke(_so);
    }
  }
  public int msgDropped() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_msgDropped", true);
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
    ServantObject _so = _servant_preinvoke("_get_msgDropped", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.msgDropped();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * Each getter is its own request, so reading several counters gives values fetched at different
   * moments, not one consistent set.
   */
  public int numMsgsInProgress() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_numMsgsInProgress", true);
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
    ServantObject _so = _servant_preinvoke("_get_numMsgsInProgress", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.numMsgsInProgress();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * Uses the same accessor name as the upTime of JpsMI, but the request goes to whatever flow
   * object this stub is bound to.
   */
  public int upTime() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_upTime", true);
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
    ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.upTime();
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
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.getClassName();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * The only 64-bit value here: read with read_longlong, a signed IDL long long that maps exactly
   * onto Java long, so it has none of the wrap of the unsigned counters.
   */
  public long totalMsgHandleTime() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_totalMsgHandleTime", true);
        _is = _invoke(_os);
        long _result;
        _result = _is.read_longlong();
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
    ServantObject _so = _servant_preinvoke("_get_totalMsgHandleTime", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.totalMsgHandleTime();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * The flow identifier comes back through read_string; the local branch returns whatever the
   * servant gives.
   */
  public java.lang.String msgFlowId() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_msgFlowId", true);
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
    ServantObject _so = _servant_preinvoke("_get_msgFlowId", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.msgFlowId();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * Read through the _get_msgReceived accessor; the unsigned long to int mapping applies just as
   * for msgHandled.
   */
  public int msgReceived() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_msgReceived", true);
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
    ServantObject _so = _servant_preinvoke("_get_msgReceived", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMessageFlowMIOperations _localServant
        =(JpsMessageFlowMIOperations)_so.servant;
    try {
      return _localServant.msgReceived();
    } finally {
      _servant_postinvoke(_so);
    }
  }

  /**
   * Lists the most derived interface first, then the ManagementInterface it extends.
   */
  private final void initIds() {
    ids =
      new String[] {"IDL:net/jalnero/smgt/sysman/mi/JpsMessageFlowMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
  }

  /**
   * A new stub holds only its ids; the ORB has to attach a delegate before any getter can reach a
   * target.
   */
  public _JpsMessageFlowMIStub() {
    initIds();
  }
}

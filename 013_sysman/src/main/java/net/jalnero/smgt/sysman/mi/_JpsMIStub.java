/*
 * Client stub for the JpsMI management interface, reading four numeric attributes of the remote
 * process plus its class name. Each getter tries the remote path first: it sends the IDL request,
 * reads the reply as an unsigned long or a string, and hands the reply stream back in a finally
 * block. Once the ORB says the target is colocated, the getter takes the servant from
 * _servant_preinvoke, casts it to JpsMIOperations and calls it in place. The repository ids set in
 * the constructor tell the ORB which interfaces the stub claims.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _JpsMIStub extends ObjectImpl implements JpsMI {

  public static final java.lang.Class _opsClass = net.jalnero.smgt.sysman.mi.JpsMIOperations.class;

  private String[] ids;


  /**
   * Returned to the ORB as the interfaces this reference supports: JpsMI first, then the
   * ManagementInterface it extends.
   */
  public java.lang.String[] _ids() {
    return ids;
  }

  /**
   * Sends _get_numberThreads on the wire, the IDL accessor name for the attribute, while the local
   * branch calls numberThreads directly because the operations interface exposes it under its
   * plain name.
   */
  public int numberThreads() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_numberThreads", true);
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
    ServantObject _so = _servant_preinvoke("_get_numberThreads", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMIOperations _localServant
        =(JpsMIOperations)_so.servant;
    try {
      return _localServant.numberThreads();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * The heap limit arrives as an IDL unsigned long in a signed Java int, so 4294967295 would read
   * as -1 and anything from 2147483648 up reads as negative.
   */
  public int heapLimit() {
    // Each pass builds a fresh request, since a RemarshalException means the earlier one has to be
    // sent again from the start.
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_heapLimit", true);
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
        // Placed in finally so the reply is released whether the value was returned, a retry is
        // due or an exception is leaving.
        _releaseReply(_is);
      }
    }
    ServantObject _so = _servant_preinvoke("_get_heapLimit", _opsClass);
    // If the colocated servant cannot be obtained, UNKNOWN is raised; there is no remote fallback
    // at this point.
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMIOperations _localServant
        =(JpsMIOperations)_so.servant;
    try {
      return _localServant.heapLimit();
    } finally {
      // Releases what _servant_preinvoke reserved, even when the servant throws.
      _servant_postinvoke(_so);
    }
  }
  public int heapUsed() {
    while (!_is_local()) {
      InputStream _is = null;
      try {
        OutputStream _os = _request("_get_heapUsed", true);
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
    ServantObject _so = _servant_preinvoke("_get_heapUsed", _opsClass);
    if (_so == null) {
      throw new org.omg.CORBA.UNKNOWN("local invocations not supported!");
    }
    JpsMIOperations _localServant
        =(JpsMIOperations)_so.servant;
    try {
      return _localServant.heapUsed();
    } finally {
      _servant_postinvoke(_so);
    }
  }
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
    JpsMIOperations _localServant
        =(JpsMIOperations)_so.servant;
    try {
      return _localServant.upTime();
    } finally {
      _servant_postinvoke(_so);
    }
  }
  /**
   * getClassName is an ordinary operation rather than an attribute, hence no _get_ prefix; its
   * result is unmarshalled as a string.
   */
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
    JpsMIOperations _localServant
        =(JpsMIOperations)_so.servant;
    try {
      return _localServant.getClassName();
    } finally {
      _servant_postinvoke(_so);
    }
  }

  private final void initIds() {
    ids =
      new String[] {"IDL:net/jalnero/smgt/sysman/mi/JpsMI:1.0",
      "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0"};
  }

  /**
   * Only fills ids; the ORB sets the delegate later, and until then none of the getters can reach
   * a target.
   */
  public _JpsMIStub() {
    initIds();
  }
}

/*
 * Reads counters, total handling time and the class name from a DiameterMessageHandlerMI object,
 * either remotely or on a co-located servant. Every accessor tries the remote path in a loop: it
 * sends the request, invokes it, unmarshals one value and retries on RemarshalException. When the
 * reference is local, it borrows the servant through _servant_preinvoke, calls the same
 * DiameterMessageHandlerMIOperations method and returns the servant in finally. Calls are
 * independent, sharing only the id array and the delegate inherited from ObjectImpl.
 */
package net.jalnero.smgt.sysman.mi;

import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

/**
 * Client stub of DiameterMessageHandlerMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name DiameterMessageHandlerMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _DiameterMessageHandlerMIStub extends ObjectImpl implements DiameterMessageHandlerMI {

    /**
     * Passed to _servant_preinvoke as the type the local servant must have; the cast on the local
     * path depends on it.
     */
    public static final Class _opsClass = DiameterMessageHandlerMIOperations.class;

    /**
     * Repository ids for _ids(): this handler interface first, then ManagementInterface, so the
     * reference also answers as the latter.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/DiameterMessageHandlerMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    public int msgHandled() {
        // The empty RemarshalException handler is what sends control round again; _is_local() is
        // re-read on each pass, so a retry can switch to the local branch.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_msgHandled", true);
                _is = _invoke(_os);
                // The unsigned long counter fits a signed int only up to 2147483647; 4294967295
                // arrives as -1.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // Any user exception is unexpected here and is rethrown unchecked with only its
                // repository id.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Returns the reply stream on every exit path, also when _invoke failed and _is is
                // still null.
                _releaseReply(_is);
            }
        }
        // Any ServantObject obtained here has to be released by the _servant_postinvoke in
        // finally, even if the servant method throws.
        ServantObject _so = _servant_preinvoke("_get_msgHandled", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DiameterMessageHandlerMIOperations _localServant = (DiameterMessageHandlerMIOperations) _so.servant;
        try {
            return _localServant.msgHandled();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int msgDropped() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_msgDropped", true);
                _is = _invoke(_os);
                // Same unsigned-to-signed mapping as msgHandled, so large drop counts appear
                // negative.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_msgDropped", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DiameterMessageHandlerMIOperations _localServant = (DiameterMessageHandlerMIOperations) _so.servant;
        try {
            return _localServant.msgDropped();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // getClassName is an operation, so the request name has no _get_ prefix and the
                // reply is a single string.
                OutputStream _os = _request("getClassName", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("getClassName", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DiameterMessageHandlerMIOperations _localServant = (DiameterMessageHandlerMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public long totalMsgHandleTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_totalMsgHandleTime", true);
                _is = _invoke(_os);
                // A signed 64-bit value, so this total does not wrap in sign the way the int
                // counters do.
                return _is.read_longlong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_totalMsgHandleTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DiameterMessageHandlerMIOperations _localServant = (DiameterMessageHandlerMIOperations) _so.servant;
        try {
            return _localServant.totalMsgHandleTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int msgReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_msgReceived", true);
                _is = _invoke(_os);
                // Sent as its own request, so it is not read together with msgHandled or
                // msgDropped and the three need not agree.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_msgReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DiameterMessageHandlerMIOperations _localServant = (DiameterMessageHandlerMIOperations) _so.servant;
        try {
            return _localServant.msgReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}

/*
 * Proxy that a client holds for an AcpMI object. Each method except _ids() reads one value:
 * getClassName() a string, and the other eighteen unsigned 32-bit IDL attributes. Every method
 * first checks _is_local(). For a target in another ORB it sends a request and reads the reply,
 * retrying whenever RemarshalException is raised. Otherwise it borrows the servant with
 * _servant_preinvoke, calls the same method on it directly, and gives it back with
 * _servant_postinvoke. The methods keep no state of their own beyond the repository ids.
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
 * Client stub of AcpMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name AcpMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _AcpMIStub extends ObjectImpl implements AcpMI {

    /**
     * The type _servant_preinvoke is told to expect; the local servant is cast to it before the
     * direct call.
     */
    public static final Class _opsClass = AcpMIOperations.class;

    /**
     * Repository ids, most derived first, which ObjectImpl uses for _is_a checks. An AcpMI
     * reference therefore also narrows as a ManagementInterface.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/AcpMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        // Returns the array itself, so a caller that writes into it changes what this proxy
        // reports.
        return ids;
    }

    /**
     * Has two exits: a value read from a remote reply, or the result of calling the local servant.
     * A call that starts remote can end local if a retry finds _is_local() true.
     */
    public int upTime() {
        // _is_local() is checked again on each pass, so after a RemarshalException the ORB may
        // redirect the call to a local servant.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // The request name must match the name AcpMIPOA dispatches on; changing the IDL
                // attribute means changing this string as well.
                OutputStream _os = _request("_get_upTime", true);
                _is = _invoke(_os);
                // The unsigned value lands in a signed int: 4294967295 reads as -1. Widen it with
                // & 0xFFFFFFFFL to get the true count.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // No user exceptions are declared for this read, so any application exception is
                // surfaced unchecked with its repository id.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Runs before each retry as well as on return, so every reply stream is released
                // once.
                _releaseReply(_is);
            }
        }
        // Asks the ORB to lend the local servant for this one call.
        ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
        if (_so == null) {
            // A system exception, raised rather than falling back to a remote request.
            throw new UNKNOWN("local invocations not supported!");
        }
        // A servant of the wrong type would fail at this cast with ClassCastException.
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.upTime();
        } finally {
            // Must follow every successful preinvoke, even when the servant throws, so the ORB can
            // end its bookkeeping for the call.
            _servant_postinvoke(_so);
        }
    }

    /**
     * A counter read in the same two-path way. Its request name is the attribute name with the
     * _get_ prefix.
     */
    public int numberCongestionPointRemoteUpdate() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberCongestionPointRemoteUpdate", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberCongestionPointRemoteUpdate", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberCongestionPointRemoteUpdate();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * heapLimit and heapUsed both arrive as unsigned 32-bit values. Before comparing them, widen
     * each with & 0xFFFFFFFFL: 3000000000 arrives as -1294967296 and would compare as smaller than
     * 1.
     */
    public int heapLimit() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_heapLimit", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_heapLimit", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.heapLimit();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * A steady stream of RemarshalException keeps this loop retrying forever, because the catch
     * neither counts nor sleeps.
     */
    public int numberOutOfSync() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberOutOfSync", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberOutOfSync", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberOutOfSync();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Transport failures from _invoke are CORBA system exceptions, which are unchecked; they pass
     * through the catches and out to the caller after the finally block runs.
     */
    public int numberCongestionPointRemoteUpdateReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberCongestionPointRemoteUpdateReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberCongestionPointRemoteUpdateReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberCongestionPointRemoteUpdateReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * On the local path, any runtime exception from the servant reaches the caller unwrapped,
     * unlike the remote path, which wraps application exceptions.
     */
    public int numberCongestionPoints() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberCongestionPoints", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberCongestionPoints", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberCongestionPoints();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * No caching: every call makes a fresh remote request or local servant call, so two reads in a
     * row may differ.
     */
    public int numberVirtualRouters() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberVirtualRouters", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberVirtualRouters", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberVirtualRouters();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Counter read like the others; a negative result means the count passed 2147483647, not a
     * fault.
     */
    public int numberIgnoredTrackingEvents() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberIgnoredTrackingEvents", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberIgnoredTrackingEvents", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberIgnoredTrackingEvents();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * The only method here that reads a string reply; it has no _get_ prefix because the IDL
     * declares it as an operation. The string is the MI name that PredefinedGroups keys its groups
     * by.
     */
    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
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
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Read as an unsigned 32-bit attribute like the counters; the meaning of its values is set by
     * the servant.
     */
    public int master() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_master", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_master", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.master();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * The same request shape as numberUserRemoteUpdateReceived, under a different request name;
     * mixing up the two strings would return the other counter with no error.
     */
    public int numberUserRemoteUpdate() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUserRemoteUpdate", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUserRemoteUpdate", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberUserRemoteUpdate();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Paired with heapLimit; both go through read_ulong, so apply the same unsigned widening to
     * each.
     */
    public int heapUsed() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_heapUsed", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_heapUsed", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.heapUsed();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Counter read through the usual remote-or-local path.
     */
    public int numberFilteredRemoteUpdate() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberFilteredRemoteUpdate", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberFilteredRemoteUpdate", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberFilteredRemoteUpdate();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Blocks on the remote reply because the request asks for a response.
     */
    public int numberReadyToSync() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberReadyToSync", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberReadyToSync", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberReadyToSync();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Request name and local call must name the same attribute on both paths; the remote string
     * and the servant method are kept in step by hand.
     */
    public int numberUserRemoteUpdateReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUserRemoteUpdateReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUserRemoteUpdateReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberUserRemoteUpdateReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Counter read through the usual remote-or-local path.
     */
    public int numberSyncComplete() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberSyncComplete", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberSyncComplete", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberSyncComplete();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Counter read through the usual remote-or-local path.
     */
    public int numberSyncEvents() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberSyncEvents", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberSyncEvents", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberSyncEvents();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Unsigned 32-bit counter; the value reported is whatever the servant returns, read here
     * without any checks.
     */
    public int numberThreads() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberThreads", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberThreads", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberThreads();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Last attribute; _servant_postinvoke in its finally block, as in every local path here,
     * releases the servant even if the call throws.
     */
    public int numberInterfaceTrackingEvents() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberInterfaceTrackingEvents", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberInterfaceTrackingEvents", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpMIOperations _localServant = (AcpMIOperations) _so.servant;
        try {
            return _localServant.numberInterfaceTrackingEvents();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}

/*
 * Fetches a set of counters and a class name from a management object, one value per call, over
 * CORBA or, when the object is in the same process, straight from its servant. Every accessor has
 * the same two stages. First, a loop builds a request with no arguments, invokes it, reads one
 * ulong or string and releases the reply, restarting on RemarshalException. Then, once the
 * reference is local, it runs preinvoke, a direct servant call and postinvoke. Nothing is cached,
 * so each call is a separate round trip or servant call, and successive readings of different
 * counters are not taken together as one snapshot.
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
 * Client stub of JpsRKSInterfaceMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name JpsRKSInterfaceMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _JpsRKSInterfaceMIStub extends ObjectImpl implements JpsRKSInterfaceMI {

    /**
     * Given to _servant_preinvoke on each local call as the type the servant is expected to
     * implement. It is the same type that every accessor's cast uses.
     */
    public static final Class _opsClass = JpsRKSInterfaceMIOperations.class;

    /**
     * Holds the repository ids of the most derived interface and of ManagementInterface, which
     * _ids() returns as they are.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/JpsRKSInterfaceMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    /**
     * The loop condition is tested again after each RemarshalException. A reference that has
     * become local during a retry therefore stops sending '_get_gateDelObserved' and reads the
     * servant instead.
     */
    public int gateDelObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateDelObserved", true);
                // _invoke sends the request and waits for the reply. It returns the stream from
                // which the single result is read next.
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateDelObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateDelObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int synchReportObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_synchReportObserved", true);
                _is = _invoke(_os);
                // read_ulong returns the unsigned value inside a Java int: 2147483648 comes back
                // as Integer.MIN_VALUE, and Integer.toUnsignedLong gives 2147483648L again.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_synchReportObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.synchReportObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int psGateInfoErrReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_psGateInfoErrReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // The getter declares no user exceptions, so an ApplicationException is
                // unexpected. It is rethrown unchecked, carrying only the repository id, and the
                // exception body in the reply stream is never read.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_psGateInfoErrReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.psGateInfoErrReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateSetAckObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateSetAckObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // _is is still null when _request or _invoke throws before a reply exists, yet
                // this finally still calls _releaseReply with that value.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateSetAckObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateSetAckObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int heldDECs() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_heldDECs", true);
                _is = _invoke(_os);
                // Each call reads a new value from the server, and the stub keeps nothing between
                // calls, so two reads of heldDECs can differ.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_heldDECs", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.heldDECs();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int policyDeleteSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // true marks the request as one that expects a reply. Nothing is written to _os
                // before _invoke because the getter takes no arguments.
                OutputStream _os = _request("_get_policyDeleteSent", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_policyDeleteSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.policyDeleteSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateSetErrReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateSetErrReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // Reached only once _is_local() is true. preinvoke then gives access to the servant in
        // this process under the same operation name the remote request would use.
        ServantObject _so = _servant_preinvoke("_get_gateSetErrReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateSetErrReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateReportNonClosedObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateReportNonClosedObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateReportNonClosedObserved", _opsClass);
        if (_so == null) {
            // A null from preinvoke means no servant can be used here. The UNKNOWN raised carries
            // minor code 0 and COMPLETED_NO, since the servant was never called.
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateReportNonClosedObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateDelErrSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateDelErrSent", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateDelErrSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateDelErrSent();
        } finally {
            // Placed in finally so a preinvoke that returned a servant is matched by exactly one
            // postinvoke, even when gateDelErrSent on the servant throws.
            _servant_postinvoke(_so);
        }
    }

    public int policyUpdateSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_policyUpdateSent", true);
                _is = _invoke(_os);
                // Readings held as signed ints still subtract correctly across the sign boundary.
                // A reading of -2 (4294967294) followed by a reading of 1 gives 1 - (-2) = 3,
                // because int arithmetic wraps modulo 2^32.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_policyUpdateSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.policyUpdateSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int pendingEvents() {
        // Request and reply streams are local variables of each pass, so concurrent calls on one
        // stub share no per-call state. Only ids and _opsClass are common to them.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_pendingEvents", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_pendingEvents", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.pendingEvents();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int psGateInfoSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_psGateInfoSent", true);
                _is = _invoke(_os);
                // To compare two readings as unsigned values, use Integer.compareUnsigned. It
                // ranks -1 (4294967295) above 5, whereas a plain int comparison ranks it below.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_psGateInfoSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.psGateInfoSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateInfoObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateInfoObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // CORBA system exceptions from _invoke, such as a communication failure, are
                // unchecked and are not caught here. They leave the method after this release
                // runs.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateInfoObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateInfoObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateDelErrObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateDelErrObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateDelErrObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            // Exceptions thrown by the servant itself reach the caller unchanged on this path.
            // There is no marshalling and no wrapping of an ApplicationException as on the remote
            // path.
            return _localServant.gateDelErrObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateInfoAckObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // The getter is addressed as '_get_gateInfoAckObserved', the CORBA request name
                // for reading an attribute named gateInfoAckObserved.
                OutputStream _os = _request("_get_gateInfoAckObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateInfoAckObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateInfoAckObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int timeChangeBroadcasted() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_timeChangeBroadcasted", true);
                _is = _invoke(_os);
                // Integer.toUnsignedString prints the value as the server sent it, so a reading of
                // -1 prints as 4294967295.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_timeChangeBroadcasted", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.timeChangeBroadcasted();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateSetErrSent() {
        // The empty RemarshalException handler is what makes the loop retry. Control passes
        // through finally, which releases the reply, and then _is_local() is tested again.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateSetErrSent", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateSetErrSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateSetErrSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int synchRequestObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_synchRequestObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_synchRequestObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        // The cast makes this a plain Java call on the servant, so the value is the servant's own
        // int and no ulong conversion takes place on this path.
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.synchRequestObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateSetCreateObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateSetCreateObserved", true);
                _is = _invoke(_os);
                // Only one ulong is read from the reply before the finally block releases it.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateSetCreateObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateSetCreateObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int policyRequestSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_policyRequestSent", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // preinvoke and the remote request use the same operation name, so both paths identify the
        // call to the ORB in the same way.
        ServantObject _so = _servant_preinvoke("_get_policyRequestSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.policyRequestSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int cachedEGIs() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_cachedEGIs", true);
                _is = _invoke(_os);
                // Integer.divideUnsigned and Integer.remainderUnsigned treat the result as
                // unsigned. A plain division of -2 (4294967294) by 2 gives -1, where
                // divideUnsigned gives 2147483647.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_cachedEGIs", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.cachedEGIs();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int psGateInfoAckReceived() {
        // Both paths return the same counter by different means. The remote path reads a ulong
        // from the reply, and the local path calls psGateInfoAckReceived on the servant.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_psGateInfoAckReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_psGateInfoAckReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.psGateInfoAckReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateReportClosedObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateReportClosedObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // getId gives the repository id of the exception in the reply. It is the only
                // detail kept in the RuntimeException message.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateReportClosedObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateReportClosedObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // getClassName is an operation, not an attribute, so the request name is the bare
                // method name without '_get_'. Its result is a string, read with read_string.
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
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int synchCompleteErrObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_synchCompleteErrObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_synchCompleteErrObserved", _opsClass);
        if (_so == null) {
            // UNKNOWN is a CORBA system exception and unchecked, so callers of
            // synchCompleteErrObserved receive it without any throws clause.
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.synchCompleteErrObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateReportClosedNoEGIObserved() {
        // For a reference that is already local this test fails at once, so no request for
        // '_get_gateReportClosedNoEGIObserved' is ever built.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateReportClosedNoEGIObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateReportClosedNoEGIObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateReportClosedNoEGIObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int synchCompleteObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_synchCompleteObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // The reply is released on every exit from the try. On the normal exit the value
                // being returned has already been read, since Java evaluates the return expression
                // before finally runs.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_synchCompleteObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.synchCompleteObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateSetUpdateObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateSetUpdateObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateSetUpdateObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateSetUpdateObserved();
        } finally {
            // Runs after the servant's result has been computed, because the return expression is
            // evaluated before the finally block.
            _servant_postinvoke(_so);
        }
    }

    public int gateInfoErrReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateInfoErrReceived", true);
                _is = _invoke(_os);
                // A reading of 0 is an ordinary count and needs no special handling. Only values
                // above 2147483647 come out negative.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateInfoErrReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            return _localServant.gateInfoErrReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int gateDelAckObserved() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_gateDelAckObserved", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_gateDelAckObserved", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsRKSInterfaceMIOperations _localServant = (JpsRKSInterfaceMIOperations) _so.servant;
        try {
            // The servant is used only inside this try. _so.servant is not stored anywhere, so no
            // reference to it outlives the call.
            return _localServant.gateDelAckObserved();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}

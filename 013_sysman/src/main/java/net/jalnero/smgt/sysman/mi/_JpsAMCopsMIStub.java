/*
 * Reads counters and descriptive strings from a management object over CORBA, one value per call,
 * whether the object is remote or in the same process. Each accessor first loops on the remote
 * path: it builds a request with no arguments, invokes it, reads one ulong or string from the
 * reply and releases the reply, starting again after a RemarshalException. Once the reference
 * reports itself local, the same accessor borrows the servant with _servant_preinvoke, calls it
 * directly and releases it with _servant_postinvoke. Only the repository-id array and the
 * operations class are shared between calls; request and reply streams live in each call.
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
 * Client stub of JpsAMCopsMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name JpsAMCopsMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _JpsAMCopsMIStub extends ObjectImpl implements JpsAMCopsMI {

    /**
     * Every _servant_preinvoke call gets this as the type it expects the servant to implement, and
     * each accessor's local path casts _so.servant to this same interface.
     */
    public static final Class _opsClass = JpsAMCopsMIOperations.class;

    /**
     * Holds the most derived repository id first and the base ManagementInterface id second, so a
     * reference typed as either interface matches this stub when _ids() is consulted.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/JpsAMCopsMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    /**
     * Reads the attribute through the request '_get_decsDiscarded'. The loop retries the remote
     * path for as long as the ORB throws RemarshalException, and it falls through to the local
     * path only once _is_local() becomes true.
     */
    public int decsDiscarded() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_decsDiscarded", true);
                _is = _invoke(_os);
                // read_ulong puts the IDL unsigned long into a signed Java int, so counts above
                // 2147483647 come back negative: 3000000000 arrives as -1294967296, and
                // Integer.toUnsignedLong turns it back into 3000000000L.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // The getter declares no user exceptions, so any ApplicationException here is
                // rethrown as an unchecked RuntimeException that reports only the exception's
                // repository id. The finally block still releases the reply.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Runs on return, on remarshal and on every throw, including CORBA system
                // exceptions such as a communication failure, which are unchecked and pass through
                // uncaught. _is is still null if _invoke never returned.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_decsDiscarded", _opsClass);
        if (_so == null) {
            // An UNKNOWN built from a message alone carries minor code 0 and completion status
            // COMPLETED_NO, which tells the caller the servant was never reached.
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.decsDiscarded();
        } finally {
            // Every preinvoke that returned a servant must be matched by a postinvoke, so it sits
            // in finally and runs even when the servant's decsDiscarded throws.
            _servant_postinvoke(_so);
        }
    }

    /**
     * Has the same two-path shape as decsDiscarded but is keyed on '_get_upTime'. The result is
     * the raw ulong from the server, or the servant's int on the local path, taken as a signed
     * int.
     */
    public int upTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_upTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_upTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.upTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int amPort() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Passing true asks for a reply. Nothing is written to _os before _invoke because
                // the getter takes no arguments.
                OutputStream _os = _request("_get_amPort", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_amPort", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.amPort();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int sscsReceived() {
        // If the object is reported as local after a remarshal, the loop exits and this counter is
        // read through the local servant instead.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_sscsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_sscsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.sscsReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public String amAddress() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_amAddress", true);
                _is = _invoke(_os);
                // This attribute is a CORBA string rather than a counter, so it is read with
                // read_string. The local path returns whatever String the servant returns, without
                // marshalling.
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_amAddress", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.amAddress();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int rptsSent() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_rptsSent", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // preinvoke receives the same '_get_rptsSent' name as the remote request, so both paths
        // identify the call to the ORB in the same way.
        ServantObject _so = _servant_preinvoke("_get_rptsSent", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.rptsSent();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public String copsVersion() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_copsVersion", true);
                _is = _invoke(_os);
                // Read as a string, not a number. Any remote failure other than a remarshal or an
                // application exception leaves the loop through its own exception.
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_copsVersion", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.copsVersion();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int decsReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_decsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_decsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        // Casting to the operations interface lets decsReceived run as a plain Java call, with no
        // marshalling of a request or a result.
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.decsReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public String getClassName() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // getClassName is an IDL operation rather than an attribute, so its request name
                // has no '_get_' prefix. The name must match the dispatcher's name exactly for the
                // server to route the call.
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
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int decsRejected() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_decsRejected", true);
                _is = _invoke(_os);
                // A server value of 4294967295, the ulong maximum, reads back here as -1.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_decsRejected", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.decsRejected();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int ssqsReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Each pass builds a fresh request with _request, because a RemarshalException
                // means the previous request has to be marshalled again.
                OutputStream _os = _request("_get_ssqsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_ssqsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.ssqsReceived();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int invalidDecsReceived() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_invalidDecsReceived", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_invalidDecsReceived", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        JpsAMCopsMIOperations _localServant = (JpsAMCopsMIOperations) _so.servant;
        try {
            return _localServant.invalidDecsReceived();
        } finally {
            // The servant call and postinvoke bracket the only window in which the stub holds the
            // borrowed servant. Nothing from _so is kept after the method returns.
            _servant_postinvoke(_so);
        }
    }
}

/*
 * Reads three strings and nine unsigned-long values of a DesMI object, one attribute or operation
 * per method. Every method except _ids tries the remote path while _is_local() is false: it sends
 * only an operation name, reads back one string or unsigned long, releases the reply in finally
 * and retries after RemarshalException. A colocated reference instead goes through
 * _servant_preinvoke, a direct call on the DesMIOperations servant, and _servant_postinvoke. Each
 * value is a separate request, so values read one after another are not a single snapshot.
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
 * Client stub of DesMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name DesMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _DesMIStub extends ObjectImpl implements DesMI {

    /**
     * Given to _servant_preinvoke as the required servant type; the local branches cast to
     * DesMIOperations on that basis.
     */
    public static final Class _opsClass = DesMIOperations.class;

    /**
     * DesMI's id precedes ManagementInterface's; _ids() returns this array for the ORB's type
     * checks on the reference.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/DesMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    /**
     * connectionId is an attribute read through _get_connectionId, whose reply is a single string.
     */
    public String connectionId() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_connectionId", true);
                _is = _invoke(_os);
                // The reply is read before finally releases it, so the string is already in hand
                // when the stream goes back to the ORB.
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // A user exception reply cannot be thrown as a declared Java exception here, so
                // its repository id is wrapped in a RuntimeException.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_connectionId", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.connectionId();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * avgReadTime is passed through as the raw unsigned long; the stub does no averaging of its
     * own and returns what the servant reports.
     */
    public int avgReadTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_avgReadTime", true);
                _is = _invoke(_os);
                // The reply stream sits at the return value right after _invoke, so one read_ulong
                // is the whole result.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_avgReadTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.avgReadTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * lastPrimaryRestoreTime fits an unsigned 32-bit value into an int: a value above 2147483647,
     * such as 2200000000, comes back as 2200000000 - 4294967296 = -2094967296, so compare such
     * times only after & 0xFFFFFFFFL.
     */
    public int lastPrimaryRestoreTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_lastPrimaryRestoreTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_lastPrimaryRestoreTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.lastPrimaryRestoreTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * avgWriteTime uses a request separate from avgReadTime, so the two averages can come from
     * different moments on the servant.
     */
    public int avgWriteTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_avgWriteTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_avgWriteTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.avgWriteTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * dirHost is returned as the servant's string; the stub neither resolves nor validates it.
     */
    public String dirHost() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_dirHost", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // Only reached once _is_local() is true; asks the ORB for the servant under the
        // attribute's wire name _get_dirHost.
        ServantObject _so = _servant_preinvoke("_get_dirHost", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.dirHost();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * nReads and nWrites are read with read_ulong, so a count that passes 2147483647 shows up
     * negative on the client.
     */
    public int nReads() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_nReads", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Releases the reply whether read_ulong returned or threw, before any retry
                // starts.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_nReads", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.nReads();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * getClassName lacks the _get_ prefix because it is an IDL operation, not an attribute; it
     * still takes no arguments.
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
            // Without a servant object there is no fallback to the remote path, so the call ends
            // in CORBA UNKNOWN.
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * dirType is returned as a bare number; the stub attaches no meaning to its values.
     */
    public int dirType() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_dirType", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_dirType", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            // The local path returns the servant's int directly, the same 32 bits the remote
            // read_ulong would deliver.
            return _localServant.dirType();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * nEvents follows the same retry loop: a RemarshalException starts a fresh request, and any
     * other failure leaves the method.
     */
    public int nEvents() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_nEvents", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // Carries only getId() into the message text, after the prefix "Unexpected
                // exception ".
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_nEvents", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.nEvents();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * lastDirConnFailureTime comes back as an unsigned long held in an int, with the same sign
     * wrap above 2147483647 as the other times.
     */
    public int lastDirConnFailureTime() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_lastDirConnFailureTime", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_lastDirConnFailureTime", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            // Servant exceptions are not caught here; the finally below still ends the local call
            // first.
            return _localServant.lastDirConnFailureTime();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * nWrites is fetched alone; pairing it with nReads takes two requests that are not atomic
     * together.
     */
    public int nWrites() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_nWrites", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_nWrites", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        // The cast to DesMIOperations holds because _opsClass named that type in the preinvoke
        // call.
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.nWrites();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * dirPort is the stub's last getter and, like the others, is read fresh on each call with no
     * caching.
     */
    public int dirPort() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // true in _request asks for a reply, which the int result needs.
                OutputStream _os = _request("_get_dirPort", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_dirPort", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DesMIOperations _localServant = (DesMIOperations) _so.servant;
        try {
            return _localServant.dirPort();
        } finally {
            // Keeps the local call balanced with the preinvoke above even if dirPort() throws.
            _servant_postinvoke(_so);
        }
    }
}

/*
 * Reads six counters and the class name of a DataManagerMI object, each by its own request with no
 * arguments. While the reference is not colocated, a method sends the operation name, waits for
 * the reply, reads one unsigned long or string and releases the reply, trying again when the ORB
 * raises RemarshalException. When _is_local() holds, it calls the servant's
 * DataManagerMIOperations method directly between _servant_preinvoke and _servant_postinvoke.
 * Nothing is cached, so every call reflects the servant at that moment, and calls may come in any
 * order.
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
 * Client stub of DataManagerMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name DataManagerMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _DataManagerMIStub extends ObjectImpl implements DataManagerMI {

    /**
     * The type _servant_preinvoke is asked for; it also makes the cast on each local path match
     * what the ORB hands out.
     */
    public static final Class _opsClass = DataManagerMIOperations.class;

    /**
     * DataManagerMI's id comes first and ManagementInterface's second; the ORB takes this list
     * from _ids() when checking the reference's type.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/DataManagerMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    /**
     * Read and written counts are separate attributes; to compare profiles read with profiles
     * written, a caller makes two requests, which need not see the same moment.
     */
    public int numberServiceProfilesWritten() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberServiceProfilesWritten", true);
                _is = _invoke(_os);
                // read_ulong maps the unsigned count into a signed int: 4294967295 written comes
                // back as -1, so counts past 2147483647 need & 0xFFFFFFFFL.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberServiceProfilesWritten", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberServiceProfilesWritten();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * The loop body either returns a value or throws, except on RemarshalException, which is the
     * one case that goes round again.
     */
    public int numberServicesRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberServicesRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberServicesRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberServicesRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Reads _get_numberServiceProfilesRead; the returned stream is released in finally even when
     * read_ulong throws.
     */
    public int numberServiceProfilesRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberServiceProfilesRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberServiceProfilesRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberServiceProfilesRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Like the other counters here, users read has no setter in this stub, so the value can only
     * be fetched.
     */
    public int numberUsersRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUsersRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // Turns an unexpected user exception into a RuntimeException carrying only its id,
                // since the getter declares no checked exceptions.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUsersRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberUsersRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * getClassName is requested by its plain operation name, not the _get_ attribute form used by
     * the counters in this stub.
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
            // A null ServantObject leaves no way to reach the colocated servant, so the call fails
            // with CORBA UNKNOWN.
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Same remote-then-local sequence as numberUsersRead, under its own operation name
     * _get_numberUsersWritten.
     */
    public int numberUsersWritten() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUsersWritten", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUsersWritten", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberUsersWritten();
        } finally {
            // Matches the preinvoke above, so the ORB can end the local call even if the servant
            // throws.
            _servant_postinvoke(_so);
        }
    }

    /**
     * Last counter of the stub; both paths return the same int, the remote one through read_ulong
     * and the local one straight from the servant.
     */
    public int numberServicesWritten() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberServicesWritten", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberServicesWritten", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DataManagerMIOperations _localServant = (DataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberServicesWritten();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}

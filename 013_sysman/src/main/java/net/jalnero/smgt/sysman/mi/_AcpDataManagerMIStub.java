/*
 * Proxy that a client holds for an AcpDataManagerMI object, reading five counters and the class
 * name. Each method checks _is_local(). Remote calls send a request and read the reply, retrying
 * on RemarshalException. Local calls borrow the servant, call it and release it. The methods keep
 * no state of their own beyond the ids.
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
 * Client stub of AcpDataManagerMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name AcpDataManagerMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _AcpDataManagerMIStub extends ObjectImpl implements AcpDataManagerMI {

    /**
     * Passed to _servant_preinvoke as the type the local servant must have before it is cast to
     * the operations interface.
     */
    public static final Class _opsClass = AcpDataManagerMIOperations.class;

    /**
     * Repository ids, most derived first; ObjectImpl answers _is_a from _ids(), so this proxy
     * passes as both AcpDataManagerMI and ManagementInterface.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/AcpDataManagerMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        // Hands out the field itself, not a copy.
        return ids;
    }

    /**
     * The loop ends only by returning, by throwing, or when _is_local() turns true and the local
     * path below takes over. A RemarshalException is swallowed so the request is rebuilt and sent
     * again, with no limit on retries.
     */
    public int numberCongestionPointObjectRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // The _get_ prefix is the CORBA request name for reading an IDL attribute; true
                // asks the ORB to wait for a reply.
                OutputStream _os = _request("_get_numberCongestionPointObjectRead", true);
                _is = _invoke(_os);
                // read_ulong puts an unsigned 32-bit value into a signed int, so a count of
                // 3000000000 arrives as -1294967296.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // The operation declares no user exceptions, so any application exception becomes
                // an unchecked error carrying its repository id.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Runs on every exit, so the reply stream goes back to the ORB after a return too;
                // _is is still null if _invoke threw.
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberCongestionPointObjectRead", _opsClass);
        if (_so == null) {
            // A null ServantObject means the ORB will not hand out the local servant, and the call
            // fails instead of going remote.
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpDataManagerMIOperations _localServant = (AcpDataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberCongestionPointObjectRead();
        } finally {
            // Pairs with _servant_preinvoke on every exit, including when the servant throws.
            _servant_postinvoke(_so);
        }
    }

    public int numberServiceRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberServiceRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberServiceRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpDataManagerMIOperations _localServant = (AcpDataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberServiceRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int numberUsersRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberUsersRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberUsersRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpDataManagerMIOperations _localServant = (AcpDataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberUsersRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * An IDL operation rather than an attribute, so the request name has no _get_ prefix and the
     * reply is a string.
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
        AcpDataManagerMIOperations _localServant = (AcpDataManagerMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    public int numberCongestionPointProfileRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberCongestionPointProfileRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberCongestionPointProfileRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpDataManagerMIOperations _localServant = (AcpDataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberCongestionPointProfileRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Same path as the other counters.
     */
    public int numberCongestionPointRead() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_numberCongestionPointRead", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_numberCongestionPointRead", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        AcpDataManagerMIOperations _localServant = (AcpDataManagerMIOperations) _so.servant;
        try {
            return _localServant.numberCongestionPointRead();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}

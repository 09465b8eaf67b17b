/*
 * Reads five attributes and one operation result of a CompMI object: numbers come back as unsigned
 * longs held in Java ints and text as strings. While _is_local() is false, each method keeps
 * sending a request, repeating after RemarshalException and releasing every reply in finally. Once
 * the reference is local, it calls the servant obtained from _servant_preinvoke and pairs that
 * with _servant_postinvoke. The shared state is limited to the constant ids array and _opsClass.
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
 * Client stub of CompMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name CompMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _CompMIStub extends ObjectImpl implements CompMI {

    /**
     * Expected type for _servant_preinvoke; a colocated servant not implementing CompMIOperations
     * is not handed out, which leads to the UNKNOWN branch.
     */
    public static final Class _opsClass = CompMIOperations.class;

    /**
     * Lists CompMI ahead of ManagementInterface, so the reference can match a type check against
     * either id.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/CompMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    /**
     * adminStatus arrives as a raw unsigned long; the stub does not map it to named states, so a
     * remote 0xFFFFFFFF reads as -1.
     */
    public int adminStatus() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_adminStatus", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // Only the repository id of the unexpected user exception is kept in the
                // RuntimeException message.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_adminStatus", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        CompMIOperations _localServant = (CompMIOperations) _so.servant;
        try {
            return _localServant.adminStatus();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * name is sent as _get_name, the attribute-read form, and returns whatever string the servant
     * gives back.
     */
    public String name() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_name", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_name", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        CompMIOperations _localServant = (CompMIOperations) _so.servant;
        try {
            return _localServant.name();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Read the same way as adminStatus but as a separate request, so the two statuses are not
     * fetched atomically.
     */
    public int operStatus() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_operStatus", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_operStatus", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        CompMIOperations _localServant = (CompMIOperations) _so.servant;
        try {
            return _localServant.operStatus();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * An IDL operation, so its wire name has no _get_ prefix, unlike the attribute getters around
     * it.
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
        CompMIOperations _localServant = (CompMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * slot returns the servant's int unchanged on the local path, while the remote path reads the
     * same 32 bits with read_ulong, so both paths give equal results.
     */
    public int slot() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_slot", true);
                _is = _invoke(_os);
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        // Each local call looks the servant up again, so a later call can get null here and fail
        // with UNKNOWN even if an earlier one succeeded.
        ServantObject _so = _servant_preinvoke("_get_slot", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        CompMIOperations _localServant = (CompMIOperations) _so.servant;
        try {
            return _localServant.slot();
        } finally {
            _servant_postinvoke(_so);
        }
    }

    /**
     * version travels as a string; read_string returns it as sent, without parsing.
     */
    public String version() {
        while (!_is_local()) {
            InputStream _is = null;
            try {
                OutputStream _os = _request("_get_version", true);
                _is = _invoke(_os);
                return _is.read_string();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                _releaseReply(_is);
            }
        }
        ServantObject _so = _servant_preinvoke("_get_version", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        CompMIOperations _localServant = (CompMIOperations) _so.servant;
        try {
            return _localServant.version();
        } finally {
            // Closes the local call even if version() throws, keeping each preinvoke matched.
            _servant_postinvoke(_so);
        }
    }
}

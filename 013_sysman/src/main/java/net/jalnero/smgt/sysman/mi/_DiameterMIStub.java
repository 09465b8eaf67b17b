/*
 * Reads four numeric attributes and one string from a DiameterMI object, either through the ORB or
 * on a servant in this process. Each method takes the remote path while _is_local() is false: it
 * sends a request, invokes it, reads one return value and retries on RemarshalException. Once
 * local, it borrows the servant with _servant_preinvoke, calls the matching DiameterMIOperations
 * method and hands the servant back in finally. No state is shared between calls beyond the
 * repository id array and the delegate ObjectImpl holds.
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
 * Client stub of DiameterMI, as the IDL compiler writes it: each operation is sent as a request of the
 * name DiameterMIPOA dispatches on, or called on the servant directly when it is in the same ORB.
 */
public class _DiameterMIStub extends ObjectImpl implements DiameterMI {

    /**
     * Expected servant type passed to every _servant_preinvoke; the cast of _so.servant to
     * DiameterMIOperations on the local path relies on the servant implementing it.
     */
    public static final Class _opsClass = DiameterMIOperations.class;

    /**
     * Repository ids returned by _ids(), the DiameterMI id first and the ManagementInterface id
     * second, so the reference answers as either type.
     */
    private String[] ids = { "IDL:net/jalnero/smgt/sysman/mi/DiameterMI:1.0", "IDL:net/jalnero/smgt/sysman/mi/ManagementInterface:1.0" };

    public String[] _ids() {
        return ids;
    }

    public int numberThreads() {
        // The loop repeats only when the empty RemarshalException handler swallows a retry;
        // _is_local() is checked again each pass, so a retried call can fall through to the
        // in-process path.
        while (!_is_local()) {
            InputStream _is = null;
            try {
                // Attribute reads go out under the _get_ prefixed name, and true requests a reply,
                // so _invoke returns only once the server has answered.
                OutputStream _os = _request("_get_numberThreads", true);
                _is = _invoke(_os);
                // An IDL unsigned long lands in a signed Java int, so a value above 2147483647
                // reads as negative: 3000000000 comes back as -1294967296.
                return _is.read_ulong();
            } catch (RemarshalException _rx) {
            } catch (ApplicationException _ax) {
                // No user exception is expected for an attribute read, so any one that arrives is
                // rethrown unchecked with only its repository id.
                throw new RuntimeException("Unexpected exception " + _ax.getId());
            } finally {
                // Runs on every exit, including when _invoke threw and _is is still null.
                _releaseReply(_is);
            }
        }
        // Each non-null ServantObject from preinvoke must be matched by the _servant_postinvoke in
        // finally, even when the servant call throws.
        ServantObject _so = _servant_preinvoke("_get_numberThreads", _opsClass);
        if (_so == null) {
            throw new UNKNOWN("local invocations not supported!");
        }
        DiameterMIOperations _localServant = (DiameterMIOperations) _so.servant;
        try {
            return _localServant.numberThreads();
        } finally {
            _servant_postinvoke(_so);
        }
    }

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
        DiameterMIOperations _localServant = (DiameterMIOperations) _so.servant;
        try {
            return _localServant.heapLimit();
        } finally {
            _servant_postinvoke(_so);
        }
    }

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
        DiameterMIOperations _localServant = (DiameterMIOperations) _so.servant;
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
        DiameterMIOperations _localServant = (DiameterMIOperations) _so.servant;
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
                // getClassName is an operation, not an attribute, so its request name has no _get_
                // prefix and its single result is unmarshalled as a string.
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
        DiameterMIOperations _localServant = (DiameterMIOperations) _so.servant;
        try {
            return _localServant.getClassName();
        } finally {
            _servant_postinvoke(_so);
        }
    }
}
